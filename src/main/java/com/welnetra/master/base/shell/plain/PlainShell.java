/*
 * Provides a shell with no privileges and no command support. It marks itself unavailable when
 * constructed, and its state check, root acquisition and execute methods each fail an argument
 * assertion instead of doing any work.
 */
package com.welnetra.master.base.shell.plain;

import com.welnetra.base.Asserts;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.base.root.RootResultListener;
import com.welnetra.master.base.shell.Shell;

import java.util.concurrent.Executor;

public class PlainShell extends Shell {

    //
    // PlainShell
    // ------------------------------------------------------------------------

    public PlainShell() {
        super.available = false;
    }

    @Override
    public int getType() {
        // Type 0 distinguishes this shell from RootShell (1) and ProcessShell (2).
        return 0;
    }

    @Override
    public void checkState(Executor executor, Subscriber subscriber) {
        Asserts.checkArgument(false); // Refuse to check root shell.
    }

    @Override
    public void acquireRoot(Executor executor, Subscriber subscriber) {
        Asserts.checkArgument(false); // Refuse to acquire root power.
    }

    @Override
    public void execute(Executor executor, String cmd, RootResultListener listener) {
        Asserts.checkArgument(false); // Refuse to exec command.
    }
}
