/*
 * Persisted rule bundle stored under "fcrtd", keyed by a suffix chosen from the device language,
 * with a lookup of tag names by id.
 */
package com.welnetra.master.fileclean.model;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.data.PersistentData;
import com.welnetra.master.base.report.LanguageChecker;
import com.welnetra.master.fileclean.config.RuleBundle;
import com.welnetra.master.fileclean.config.model.Tag;

@DataFile(name = "fcrtd")
public class TagData extends PersistentData<RuleBundle> {

    protected TagData() {
        super(RuleBundle.class);
    }

    @Override
    protected String[] getKeySuffixes() {
        // The checks run in a fixed order, so the first matching language wins; any language not
        // listed falls back to "en".
        String lang;
        LanguageChecker checker = InstanceCache.getInstance(LanguageChecker.class);
        if (checker.isEnglish()) {
            lang = "en";
        } else if (checker.isIndonesian()) {
            lang = "in";
        } else if (checker.isPortuguese()) {
            lang = "pt";
        } else if (checker.isRussian()) {
            lang = "ru";
        } else if (checker.isSpanish()) {
            lang = "es";
        } else if (checker.isChinese()) {
            lang = "zh-cn";
        } else {
            lang = "en";
        }
        // Exactly one suffix is returned.
        return new String[]{lang};
    }

    public String getTagName(long tagId) {
        String tagName = null;
        RuleBundle bundle = getData();
        // A linear scan that returns the name of the first tag with a matching id, or null when no
        // tag matches.
        for (Tag item : bundle.tags()) {
            if (item.getTagId() == tagId) {
                tagName = item.getName();
                break;
            }
        }
        return tagName;
    }
}
