/*
 * Looks up a display name for a package in the application map of the rules persisted under
 * "fcad", and falls back to a default the caller gives.
 */
package com.welnetra.master.fileclean.model;

import com.welnetra.base.util.StringUtils;
import com.welnetra.data.PersistentData;
import com.welnetra.master.fileclean.config.rules.AppRules;

import java.util.Map;

@DataFile(name = "fcad")
public class AppRulesData extends PersistentData<AppRules> {

    protected AppRulesData() {
        super(AppRules.class);
    }

    public String getAppName(String packageName, String defName) {
        AppRules appRules = getData();
        Map<String, String> apps = appRules.getApplications();
        if (apps != null && apps.containsKey(packageName)) {
            String temp = apps.get(packageName);
            // A mapped value that StringUtils treats as empty still yields the default; for
            // example, mapping "com.x" to "" returns defName.
            if (!StringUtils.isEmpty(temp)) {
                defName = temp;
            }
        }
        return defName;
    }
}
