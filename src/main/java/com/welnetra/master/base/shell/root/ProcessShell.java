/*
 * Runs commands through an ordinary sh process without asking for root. It keeps one ProcessRunner
 * named after this class and hands every execute call to it, so the process is started on first
 * use and reused afterwards. State check and root acquisition are refused by failing an argument
 * assertion.
 */
package com.welnetra.master.base.shell.root;

import com.welnetra.base.Asserts;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.base.root.RootResultListener;
import com.welnetra.master.base.shell.Shell;
import com.welnetra.master.base.shell.root.process.ProcessRunner;
import com.welnetra.master.base.shell.root.process.Runner;

import java.util.concurrent.Executor;

public class ProcessShell extends Shell {

    //
    // ProcessShell
    // ------------------------------------------------------------------------

    private final Runner runner;

    public ProcessShell() {
        runner = new ProcessRunner(ProcessShell.class.getSimpleName(), "sh");
    }

    @Override
    public int getType() {
        // Type 2 separates this shell from the plain (0) and root (1) shells.
        return 2;
    }

    @Override
    public void checkState(Executor executor, Subscriber subscriber) {
        Asserts.checkArgument(false); // Refuse to check process shell.
    }

    @Override
    public void acquireRoot(Executor executor, Subscriber subscriber) {
        Asserts.checkArgument(false); // Refuse to acquire process shell power.
    }

    @Override
    public void execute(Executor executor, String cmd, RootResultListener listener) {
        runner.execute(executor, cmd, listener);
    }
}
