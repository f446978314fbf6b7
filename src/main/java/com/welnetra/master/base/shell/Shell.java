/*
 * Defines the common shape of a shell: public exitCode and available fields that subclasses set, a
 * type number, and asynchronous state check, root acquisition and command execution methods that
 * each receive an executor.
 */
package com.welnetra.master.base.shell;

import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.base.root.RootResultListener;

import java.util.concurrent.Executor;

public abstract class Shell {

    //
    // Shell
    // ------------------------------------------------------------------------

    public int exitCode = -1;
    public boolean available = true;

    public int getExitCode() {
        return exitCode;
    }

    public boolean isAvailable() {
        return available;
    }

    public abstract int getType();

    public abstract void checkState(Executor executor, Subscriber subscriber);
    public abstract void acquireRoot(Executor executor, Subscriber subscriber);

    public abstract void execute(Executor executor, String cmd, RootResultListener listener);
}
