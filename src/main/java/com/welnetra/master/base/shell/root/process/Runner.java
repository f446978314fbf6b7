/*
 * Runs commands in a persistent shell: open starts or checks the shell, and execute runs one
 * command; both report to a listener.
 */
package com.welnetra.master.base.shell.root.process;

import com.welnetra.master.base.root.RootResultListener;

import java.util.concurrent.Executor;

public interface Runner {

    //
    // Runner
    // ------------------------------------------------------------------------

    void open(Executor executor, RootResultListener listener);

    void execute(Executor executor, String cmd, RootResultListener listener);
}
