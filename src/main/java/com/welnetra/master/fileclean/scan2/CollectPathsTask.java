/*
 * Background step of FileScanJob that adds every level-0 rule of every app rule set to the owner's
 * results as ScanRule entries. When it finishes it hands control back to the owner's state
 * machine.
 */
package com.welnetra.master.fileclean.scan2;

import com.welnetra.base.task.SimpleTask;
import com.welnetra.master.fileclean.config.model.AppRule;
import com.welnetra.master.fileclean.config.model.AppRuleSet;
import com.welnetra.master.fileclean.config.model.Rule;
import com.welnetra.master.fileclean.jni.ScanRule;

class CollectPathsTask extends SimpleTask<Void, Void, Integer> {
    private static final int ERR_OK = 0;
    private static final int ERR_FAIL = -1;

    final FileScanJob owner;

    CollectPathsTask(FileScanJob owner) {
        this.owner = owner;
    }

    @Override
    protected Integer doInBackground(Void param) {
        // FileScanJob.collectPaths creates results before executing this task, so this branch only
        // guards against a task started some other way.
        if (owner.results == null) {
            return ERR_FAIL;
        } else {
            final AppRuleSet apps = owner.model.getAppRules();
            // No app rules at all is a failure, but app rules with no level-0 rules still succeed
            // and leave results empty.
            if (apps == null || apps.isEmpty()) {
                return ERR_FAIL;
            } else {
                for (AppRule appRule : apps) {
                    for (Rule rule : appRule.getRules()) {
                        if (rule.getLevel().intValue() == 0) {
                            owner.results.add(new ScanRule(rule, appRule));
                        }
                    }
                }
            }
        }
        return ERR_OK;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A result of 0 or -1 matches ADVANCE_DEFAULT or ADVANCE_FAIL. If the job was stopped
        // meanwhile, it goes to STATE_MARK_DONE even on success.
        owner.state = owner.running && result.intValue() == ERR_OK
                ? FileScanJob.STATE_SCAN_PATHS : FileScanJob.STATE_MARK_DONE;
        owner.advance(result.intValue());
    }
}
