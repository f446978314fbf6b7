/*
 * Owns one long-lived shell process, sh or su as configured, plus its UTF-8 stdin writer and
 * stdout and stderr readers; OpenTask fills these fields and closeProcess clears them. open starts
 * the process if none exists and otherwise just checks it with echo ok. execute opens first when
 * needed, then runs the command through a CommandTask. readUntilMarker gives each task its
 * command's output and exit status by reading one stream up to the marker line that CommandTask
 * appends.
 */
package com.welnetra.master.base.shell.root.process;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.event.Pair;
import com.welnetra.base.task.SerialExecutor;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.base.root.RootResultListener;

import java.io.BufferedReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.Executor;

public class ProcessRunner implements Runner {

    //
    // ProcessRunner
    // ------------------------------------------------------------------------

    static final Executor EXECUTOR = new SerialExecutor();

    final String name;
    final String command;

    /**
     * Null when no shell is running; open and execute test it to decide whether to start one.
     */
    Process process;
    OutputStreamWriter stdin;
    BufferedReader stdout;
    BufferedReader stderr;


    /** Constructor */
    public ProcessRunner(String name, String command) {
        this.name = name;
        this.command = command;
    }


    //
    // internal routines
    // ------------------------------------------------------------------------

    final void closeProcess() {
        // Does nothing when there is no process; afterwards all four fields are null together.
        if (null != process) {
            process.destroy();
            process = null;
            stdin = null;
            stdout = null;
            stderr = null;
        }
    }

    final Pair<Integer, String> readUntilMarker(BufferedReader stdout) {
        // Integer.MAX_VALUE - 3 remains the errno if the stream ends before any marker line.
        Pair<Integer, String> result = new Pair<>(Integer.MAX_VALUE - 3, "");    // ERRNO, TEXT

        try {
            final String lineSeparator = StringUtils.LINE_SEPARATOR;
            StringBuilder rawLines = new StringBuilder();
            // readLine blocks while the shell is silent, so a command that never finishes keeps
            // the task waiting.
            for (String line;(line = stdout.readLine()) != null; ) {
                // Collect output lines until the marker line.
                if (!line.contains("F*D^W@#FGF")) {
                    rawLines.append(line).append(lineSeparator);
                    continue;
                }

                // Keep any output text that shares the line ahead of the marker.
                rawLines.append(line, 0, line.indexOf("F*D^W@#FGF"));

                // errno is the last space-separated token of the marker line.
                if (!StringUtils.isEmpty(line.trim())) {
                    // A marker line ending in " 0" yields errno 0; a non-numeric last token throws
                    // and is rethrown.
                    String[] tokens = line.split(" ");
                    try {
                        String sErrNo = tokens[tokens.length - 1];
                        result.first = Integer.valueOf(sErrNo);
                    } catch (Exception skip) {
                        Asserts.rethrow(skip);
                    }
                } else {
                    result.first = Integer.MAX_VALUE - 2;
                }
                break;
            }

            // text.
            result.second = rawLines.toString().trim();
            Logger.verbose(name, "read line [%d][%s]", result.first, result.second);
        } catch (Exception skip) {
            Asserts.rethrow(skip);
        }

        return result;
    }

    final void runCommand(Executor executor, final String cmd, final RootResultListener listener) {
        CommandTask task = new CommandTask(this, listener);
        task.setUserExecutor(executor).execute(cmd);
    }


    //
    // Runner interfaces
    // ------------------------------------------------------------------------

    @Override
    public void open(Executor executor, RootResultListener listener) {
        // With a live process, open only checks it with echo ok and passes that command's errno
        // and output straight to the listener.
        if (null == process) {
            new OpenTask(this, listener)
                    .setUserExecutor(executor)
                    .execute();
        } else {
            runCommand(executor, "echo ok", listener);
        }
    }

    @Override
    public void execute(final Executor executor, final String cmd, final RootResultListener listener) {
        if (null == process) {
            // Runs cmd only if the open reports 0; otherwise the open's errno, with null output
            // from OpenTask, goes to the listener.
            open(executor, new RootResultListener() {
                @Override
                public void onResult(int errno, String stdout, String stderr) {
                    if (errno == 0) {
                        runCommand(executor, cmd, listener);
                    } else {
                        listener.onResult(errno, stdout, stderr);
                    }
                }
            });
        } else {
            runCommand(executor, cmd, listener);
        }
    }
}
