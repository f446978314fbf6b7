/*
 * Strict check: runs acquireRoot on each available shell reporting exit code 2, stops after a
 * shell reports 3, and gives 3 if any shell reports 3, otherwise 1.
 */
package com.welnetra.master.base.root.task;

import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.base.shell.Shell;

import java.util.concurrent.Executor;

class StrictRootTask extends MultiRootTask {
    @Override
    protected boolean canRun(Shell check) {
        return check.isAvailable() && check.getExitCode() == 2;
    }

    @Override
    protected void runCheck(Shell check, Executor exec, Subscriber callback) {
        check.acquireRoot(exec, callback);
    }

    @Override
    protected boolean shouldContinue(Shell check) {
        return check.getExitCode() != 3;
    }

    @Override
    protected int computeResult(Shell[] checks) {
        int level;
        for(Shell shell:checks){
            // Every shell is read here, available or not, and the first code of 3 returns at once.
            level = shell.getExitCode();
            if (level == 3){
                return level;
            }
        }
        level = 1;
        return level;
    }
}
