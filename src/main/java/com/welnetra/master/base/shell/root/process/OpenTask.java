/*
 * Starts the runner's shell process and reports whether it answers. onOpen replaces any previous
 * process and stores a UTF-8 writer and UTF-8 readers for its streams on the runner. It then sends
 * echo ok through a CommandTask. On success it writes oom_adj lines for the process and for the
 * shell itself; on failure it closes the process. Either way the errno, or -1 if the process never
 * started, is posted and passed to the listener with null output.
 */
package com.welnetra.master.base.shell.root.process;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.util.Reflect;
import com.welnetra.master.base.root.RootResultListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

class OpenTask extends BackgroundTask<Void, Void, Integer /* status code */> {

    //
    // OpenTask
    // ------------------------------------------------------------------------

    final ProcessRunner owner;
    private final RootResultListener callback;


    /** Constructor */
    public OpenTask(ProcessRunner owner, RootResultListener callback) {
        super(ProcessRunner.EXECUTOR);
        this.owner = owner;
        this.callback = callback;
    }


    @Override
    protected void runInBackground(Void input) {
        onOpen(input);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onExit(result);
    }


    //
    // internal routines
    // ------------------------------------------------------------------------

    protected void onOpen(Void input) {
        try {
            // A shell that an earlier open started meanwhile is closed before this one replaces it.
            owner.closeProcess();
            // command is the program name given to ProcessRunner, sh or su, started with no
            // arguments.
            owner.process = new ProcessBuilder().command(owner.command).start();

            // stdout
            owner.stdout = new BufferedReader(new InputStreamReader(owner.process.getInputStream(), "UTF-8"));
            // stdin
            owner.stdin = new OutputStreamWriter(owner.process.getOutputStream(), "UTF-8");
            // stderr
            owner.stderr = new BufferedReader(new InputStreamReader(owner.process.getErrorStream(), "UTF-8"));
        } catch (Exception e) {
            Logger.warn(owner.name, "Create process failed!", e);
            // closeProcess nulls process, so the check below takes the -1 branch.
            owner.closeProcess();
        }

        // Check that the shell answers, then exempt it from the OOM killer.
        if (null != owner.process) {
            // The open's result is posted only from inside this command's callback, so it reflects
            // whether a command actually came back from the shell.
            owner.runCommand(getExecutor(), "echo ok", new RootResultListener() {
                @Override
                public void onResult(int errno, String stdout, String stderr) {
                    if (errno == 0) {
                        final String privilege = "-17";
                        try {
                            // The Process object's pid is read by reflection from a field named
                            // pid or id; the next line uses $$, the shell's own pid. Output goes
                            // to /dev/null so nothing stray lands ahead of the next command's
                            // marker read.
                            owner.stdin.write("(echo " + privilege + " > /proc/" + String.valueOf((Object) Reflect.getFieldValue(owner.process, new String[]{"pid", "id"})) + "/oom_adj) &> /dev/null\n");
                            owner.stdin.write("(echo " + privilege + " > /proc/$$/oom_adj) &> /dev/null\n");
                            owner.stdin.flush();
                        } catch (Exception skip) {
                            Asserts.rethrow(skip);
                        }
                    } else {
                        owner.closeProcess();
                    }

                    // Report the open result.
                    postResult(errno);
                }
            });
        } else {
            // The process could not be started; report the open as failed.
            postResult(-1);
        }
    }

    protected void onExit(Integer result) {
        // Output strings are always null here, unlike CommandTask results.
        callback.onResult(result, null, null);
    }
}
