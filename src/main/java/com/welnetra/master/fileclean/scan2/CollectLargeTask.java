/*
 * Background step of MultiScanJob that picks the global rules of level 0 or 1, wraps each with its
 * AppRule as a ScanRule in the owner's largeResults, and then moves the owner's state machine on.
 */
package com.welnetra.master.fileclean.scan2;

import com.welnetra.base.task.SimpleTask;
import com.welnetra.master.fileclean.config.model.AppRule;
import com.welnetra.master.fileclean.config.model.Rule;
import com.welnetra.master.fileclean.jni.ScanRule;

import java.util.Collection;

class CollectLargeTask extends SimpleTask<Void, Void, Integer> {
    private static final int ERR_OK = 0;
    private static final int ERR_FAIL = -1;

    final MultiScanJob owner;

    CollectLargeTask(MultiScanJob owner) {
        this.owner = owner;
    }

    @Override
    protected Integer doInBackground(Void param) {
        // Each missing input (no model, no global rules, or an empty rule collection) yields
        // ERR_FAIL, which later ends the whole job.
        if (owner.model == null) {
            return ERR_FAIL;
        } else {
            final AppRule rules = owner.model.getGlobalRules();
            if (rules == null) {
                return ERR_FAIL;
            } else {
                final Collection<Rule> allRules = rules.getRules();
                if (allRules == null || allRules.isEmpty()) {
                    return ERR_FAIL;
                } else {
                    for (Rule rule : allRules) {
                        // Example: for rules with levels 0, 1 and 2, only the first two are added.
                        if (rule.getLevel().intValue() <= 1) {
                            owner.largeResults.add(new ScanRule(rule, rules));
                        }
                    }
                }
            }
        }
        return ERR_OK;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // ERR_OK and ERR_FAIL equal the job's ADVANCE_DEFAULT and ADVANCE_FAIL, so the result
        // passes straight into advance. A failure, or a job already stopped, jumps to
        // STATE_MARK_DONE and skips onPathsDone.
        owner.state = owner.running && result.intValue() == ERR_OK
                ? MultiScanJob.STATE_SCAN_LARGE : MultiScanJob.STATE_MARK_DONE;
        owner.advance(result.intValue());
    }
}
