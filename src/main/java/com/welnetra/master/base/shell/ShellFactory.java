/*
 * Creates the shell used by callers; create always returns a new PlainShell, which reports itself
 * unavailable.
 */
package com.welnetra.master.base.shell;

import com.welnetra.master.base.shell.plain.PlainShell;

public final class ShellFactory {

    //
    // ShellFactory
    // ------------------------------------------------------------------------

    public static Shell create() {
        return new PlainShell();
    }
}
