/*
 * Kill mode 2, driven by a state machine in step. Each process is force-stopped in turn with a
 * root "am force-stop" command, waiting for rootListener before moving to the next. After the last
 * one, a KillTask kills the remaining pids, and stop sends onFinish. The fields state, index,
 * running and stopRequested are shared between step, the root callback and KillTask. cancel enters
 * the state machine through STATE_REQUEST_STOP.
 */
package com.welnetra.master.memboost.utils.killer.shell;

import com.welnetra.base.Asserts;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.master.base.root.RootChecker;
import com.welnetra.master.base.root.RootResultListener;
import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.memboost.utils.killer.BaseKiller;

import java.util.List;

/**
 * 使用adb shell命令关闭进程的清理组件, 需要root权限
 */
public class ShellKiller extends BaseKiller {

    /**
     * 状态机
     */
    int state;
    private static final int STATE_IDLE = 1;
    private static final int STATE_START = 2;
    private static final int STATE_FORCE_STOP = 3;
    private static final int STATE_KILL_FINISHED = 4;
    private static final int STATE_START_KILL_BASH = 5;
    static final int STATE_STOP = 6;
    private static final int STATE_REQUEST_STOP = 7;

    /**
     * True from start until stop; killProcesses is ignored while a run is active.
     */
    private boolean running;

    private List<ProcessRecord> processes;
    /**
     * Index of the process being force-stopped; reaching processes.size() means the force-stop
     * phase is over.
     */
    private int index;

    KillTask killTask;

    private boolean stopRequested;

    @Override
    public int getKillMode() {
        return 2;
    }

    @Override
    public void killProcesses(List<ProcessRecord> runningList) {
        if (!running) {
            processes = runningList;
            state = STATE_START;
            step(0);
        }
    }

    @Override
    public void cancel() {
        if (running) {
            state = STATE_REQUEST_STOP;
            step(0);
        }
    }

    /**
     * 状态机流转
     *
     * @param status -1: error, 0: success
     * @return 1 when waiting for an asynchronous result
     */
    int step(int status) {
        // Each pass takes the current state, resets it to IDLE and runs its handler, which sets
        // the next state. Example with two processes: START to FORCE_STOP, which returns 1 and
        // waits. Each root result enters through KILL_FINISHED; after the second one index is 2,
        // so the run moves to START_KILL_BASH, which waits on KillTask. finishKill then enters
        // STOP.
        while (true) {
            int current = this.state;
            state = STATE_IDLE;

            switch (current) {
                case STATE_START: // 开始执行
                    // These states are only reached after a successful step, so a non-zero status
                    // here is a broken transition.
                    Asserts.checkState(status == 0);
                    status = start();
                    break;

                case STATE_FORCE_STOP: // force-stop
                    Asserts.checkState(status == 0);
                    status = forceStopCurrent();
                    break;

                case STATE_KILL_FINISHED: // force stop completed from root process
                    status = handleResult(status);
                    break;

                case STATE_START_KILL_BASH: // all force-stopped
                    Asserts.checkState(status == 0);
                    status = startKillTask();
                    break;

                case STATE_STOP:
                    status = stop(status);
                    break;

                case STATE_REQUEST_STOP:
                    Asserts.checkState(status == 0);
                    status = requestStop();
                    break;

                default:
                    Asserts.checkArgument(false);
                    break;
            }
            // Returning 1 means an asynchronous result will call step again; a handler that sets
            // no new state also ends the loop.
            if (status == 1 || state == STATE_IDLE) {
                break;
            }
        }
        return status;
    }

    private int start() {
        Asserts.checkState(processes != null);
        running = true;
        stopRequested = false;
        index = 0;
        if (listener != null) {
            listener.onStart();
        }
        // An empty list goes straight to STOP, so onStart and onFinish both fire within this step
        // call.
        state = processes.isEmpty() ? STATE_STOP : STATE_FORCE_STOP;
        return 0;
    }

    private int forceStopCurrent() {

        String cmd = "am force-stop " + shellQuote(processes.get(index).getName());

        if (SdkVersion.isSdkAtLeast(17/*JELLY_BEAN_MR1*/)) {
            // From API 17 the command is limited to user 0.
            cmd += " --user 0";
        }

        RootChecker.queryRootStatus(cmd, rootListener);
        // Returning 1 pauses the state machine until rootListener reports.
        return 1;
    }

    private static String shellQuote(String arg) {
        // Wraps the argument in single quotes and turns each inner quote into '\'', so a'b becomes
        // 'a'\''b'. A null name becomes 'null'.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    private int handleResult(int kill_result) {
        switch (kill_result) {
            case 0:
                if (listener != null) {
                    listener.onKilled(processes.get(index));
                }
                index++;
                state = (index < processes.size()) ? STATE_FORCE_STOP : STATE_START_KILL_BASH;
                break;

            // Any non-zero force-stop exit ends the run: the remaining processes and the KillTask
            // are skipped.
            case -1: // user not granted. stop
                state = STATE_STOP;
                break;

            default:
                Asserts.checkState(false);
                break;
        }
        // A cancel that arrives while a force-stop is running takes effect here, once that
        // command's result is in.
        if (stopRequested) {
            state = STATE_STOP;
        }
        return kill_result;
    }

    private int startKillTask() {
        killTask = new KillTask(this, processes);
        killTask.execute();
        return 1;
    }

    private int stop(int status) {

        running = false;
        if (listener != null) {
            listener.onFinish();
        }
        return status;
    }

    /**
     * During the force-stop phase this only sets the flag and waits for handleResult to switch to
     * STOP. With a KillTask running, it cancels the task, which then reports through finishKill.
     * Otherwise it stops at once.
     */
    private int requestStop() {
        stopRequested = true;
        if ((index >= processes.size())) {
            if (killTask != null) {
                killTask.cancel();
                return 1;
            }
            state = STATE_STOP;
            return 0;
        }
        return 1;
    }

    /**
     * Shared by every force-stop command; exit code 0 maps to 0 and any other code to -1 before
     * re-entering step.
     */
    private final RootResultListener rootListener = new RootResultListener() {
        @Override
        public void onResult(int code, String out, String err) {
            state = STATE_KILL_FINISHED;
            step(code == 0 ? 0 : -1); // 0: kill successfully
        }
    };
}
