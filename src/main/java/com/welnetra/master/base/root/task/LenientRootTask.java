/*
 * Lenient root-level check: a shell runs through checkState only when it is available and reports
 * exit code -1 or 2, and the shells are run in turn. The result is the highest exit code among
 * available shells, never below 1.
 */
package com.welnetra.master.base.root.task;

import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.base.shell.Shell;
import com.welnetra.master.stat.Statistics;

import java.util.concurrent.Executor;

class LenientRootTask extends MultiRootTask {
    @Override
    protected boolean canRun(Shell check) {
        // Availability alone is not enough; the switch keeps it true only for exit codes -1 and 2.
        boolean canRun = check.isAvailable();
        switch (check.getExitCode()) {
            case -1:
            case 2:
                canRun &= true;
                break;
            default:
                canRun &= false;
        }
        return canRun;
    }

    @Override
    protected void runCheck(Shell check, Executor exec, Subscriber callback) {
        check.checkState(exec, callback);
    }

    @Override
    protected boolean shouldContinue(Shell check) {
        return true;
    }

    @Override
    protected int computeResult(Shell[] checks) {
        // Starting at 1 means codes 0 and -1 never lower the result; for example, available shells
        // reporting 2 and 3 give 3.
        int level = 1;
        for(Shell shell:checks){
            if (shell.isAvailable()) {
                int value = shell.getExitCode();
                if (value > level) {
                    level = value;
                }
                if (shell.getType() == 0 && value == 3) {
                    Statistics.trackEvent("root.gained.perm");
                }
            }
        }
        if (level == 3) {
            Statistics.trackEvent("root.gained");
        }
        return level;
    }
}
