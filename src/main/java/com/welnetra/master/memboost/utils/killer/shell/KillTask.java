/*
 * Final phase of ShellKiller. It loads the ps table, collects for each process every pid owned by
 * the same user as that process's pid, and sends one "kill -9" root command with all of them. The
 * posted result is 0 once the command reports (whatever its exit code), -1 when there is nothing
 * to kill, and 2 when the table is missing or the task was cancelled. finishKill hands that result
 * back to the ShellKiller state machine.
 */
package com.welnetra.master.memboost.utils.killer.shell;

import com.welnetra.base.event.Callback;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.base.root.RootChecker;
import com.welnetra.master.base.root.RootResultListener;
import com.welnetra.master.memboost.model.ProcessRecord;

import java.util.List;

class KillTask extends BackgroundTask {

    final ShellKiller owner;
    final List<ProcessRecord> processes;

    public KillTask(ShellKiller owner, List<ProcessRecord> processes) {
        this.owner = owner;
        this.processes = processes;
    }

    @Override
    protected void runInBackground(Object param) {
        loadProcessTable((Void) param);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishKill((Integer) result);
    }

    protected void loadProcessTable(Void param) {

        // The table arrives later through tableCallback, and the result is posted from there
        // rather than returned here.
        ProcessTable.load(getExecutor(), tableCallback);
    }

    private Callback<ProcessTable> tableCallback = new Callback<ProcessTable>() {

        @Override
        public void accept(ProcessTable table) {
            if (table == null || isCancelled()) {
                postResult(2);
                return;
            }
            // Pids collect with a trailing space; for example, pids 123 and 456 give "kill -9 123
            // 456 ".
            String cmds = "";
            for (ProcessRecord p : processes) {
                if (isCancelled()) {
                    postResult(2);
                    return;
                }
                // findPids returns null for a pid missing from the table or owned by a user that
                // doesn't match its pattern, so such processes add nothing.
                List<Integer> pids = table.findPids(p.getPid());
                if (pids != null) {
                    for (Integer pid : pids) {
                        cmds += pid + " ";
                    }
                }
            }

            if (!StringUtils.isEmpty(cmds)) {
                cmds = "kill -9 " + cmds;
                RootChecker.queryRootStatus(getExecutor(), cmds, new RootResultListener() {
                    @Override
                    public void onResult(int code, String out, String err) {
                        // The exit code is ignored here, so any finished kill command posts 0.
                        postResult(0);
                    }
                });
            } else {
                postResult(-1);
            }
        }
    };

    /**
     * Clearing killTask stops requestStop from cancelling a finished task, and STATE_STOP makes
     * step run stop with this result, which sends onFinish.
     */
    protected void finishKill(Integer result) {
        owner.killTask = null;
        owner.state = ShellKiller.STATE_STOP;
        owner.step(result);
    }
}
