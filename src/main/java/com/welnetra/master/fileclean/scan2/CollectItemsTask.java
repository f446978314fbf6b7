/*
 * Runs in the background to fill the owning scan task's item list with scan rules, then resumes
 * the owner's state machine when it completes. Each level-0 rule is wrapped with its app as a
 * ScanRule, taken from every app rule whose package equals the owner's name, ignoring case.
 */
package com.welnetra.master.fileclean.scan2;

import com.welnetra.base.task.SimpleTask;
import com.welnetra.master.fileclean.config.model.AppRule;
import com.welnetra.master.fileclean.config.model.AppRuleSet;
import com.welnetra.master.fileclean.config.model.Rule;
import com.welnetra.master.fileclean.jni.ScanRule;

import java.util.Iterator;

class CollectItemsTask extends SimpleTask {
    final FileScanTask owner;

    CollectItemsTask(FileScanTask scantask) {
        owner = scantask;
    }

    protected Integer collectItems(Void param) {
        // The result stays -1 when the item list is null or the app rule set is null or empty.
        // Otherwise it is 0, even when no app matched.
        Integer result = -1;
        if (owner.items != null) {
            AppRuleSet appRules = owner.model.getAppRules();
            if (appRules != null && !appRules.isEmpty()) {
                for (Iterator it = appRules.iterator(); it.hasNext();) {
                    AppRule app = (AppRule) it.next();
                    if (app.getPkg().equalsIgnoreCase(owner.name)) {
                        for (Rule rule : app.getRules()) {
                            if (rule.getLevel() == 0) {
                                owner.items.add(new ScanRule(rule, app));
                            }
                        }
                    }
                }
                result = 0;
            }
        }
        return result;
    }

    protected void onResult(Integer result) {
        // A stopped owner or a failed collection goes to step 6, and success goes to step 4 to
        // start the scanner. Step 4 is chosen only with result 0, which matches the status check
        // inside runState.
        if (!owner.running || result != 0) {
            owner.state = 6;
        } else {
            owner.state = 4;
        }
        owner.runState(result);
    }

    @Override
    protected Object doInBackground(Object obj) {
        return collectItems((Void) obj);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onResult((Integer) obj);
    }
}
