/*
 * Answers whether the device appears to have root access.
 */
package com.welnetra.master.base.shell.root.detect;

public interface RootDetector {

    //
    // RootDetector
    // ------------------------------------------------------------------------

    boolean isRooted();
}
