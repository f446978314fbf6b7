/*
 * Manages a root shell run through su and tracks whether root is usable. checkState combines a
 * stored enabled flag with a filesystem check for su. Only when both hold does it try to open the
 * su process; otherwise it clears the flag, records the outcome and notifies the subscriber
 * through the executor. acquireRoot opens the process and records success or failure in exitCode,
 * available and the stored flag before notifying.
 */
package com.welnetra.master.base.shell.root.detect;

import com.welnetra.base.Asserts;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.base.root.RootResultListener;
import com.welnetra.master.base.shell.Shell;
import com.welnetra.master.base.settings.FlagPreferences;
import com.welnetra.master.base.shell.root.process.ProcessRunner;
import com.welnetra.master.base.shell.root.process.Runner;

import java.util.concurrent.Executor;

public class RootShell extends Shell {

    //
    // RootShell
    // ------------------------------------------------------------------------

    private final RootDetector detector;
    private final Runner runner;

    public RootShell() {
        detector = new BinaryRootDetector();
        runner = new ProcessRunner(RootShell.class.getSimpleName(), "su");
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void checkState(Executor executor, final Subscriber subscriber) {
        final boolean enabledFlag = InstanceCache.getInstance(FlagPreferences.class).isEnabled();
        final boolean rooted = detector.isRooted();
        if (enabledFlag && rooted) {
            acquireRoot(executor, subscriber);
        } else {
            if (enabledFlag) {
                // With the flag cleared, later checks skip acquisition until a successful
                // acquireRoot sets it again.
                InstanceCache.getInstance(FlagPreferences.class).setEnabled(false); // deny
            }
            // Code 2 means su exists but the flag was off, and 1 means no su was found; for
            // example, flag off with su present gives exitCode 2 and available true.
            super.exitCode = rooted ? 2 : 1;
            super.available = rooted;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    subscriber.onEvent();
                }
            });
        }
    }

    @Override
    public void execute(Executor executor, String cmd, RootResultListener listener) {
        runner.execute(executor, cmd, listener);
    }

    @Override
    public void acquireRoot(Executor executor, final Subscriber subscriber) {
        runner.open(executor, new RootResultListener() {
            @Override
            public void onResult(int errno, String stdout, String stderr) {
                // Any nonzero errno maps to 1, so only 3 or 1 reaches the switch.
                exitCode = errno == 0 ? 3 : 1;
                switch (exitCode) {
                    case 3:
                        InstanceCache.getInstance(FlagPreferences.class).setEnabled(true); // allow
                        available = true;
                        break;
                    case 1:
                        InstanceCache.getInstance(FlagPreferences.class).setEnabled(false); // deny
                        available = false;
                        break;
                    default:
                        Asserts.checkState(false);
                        break;
                }
                // Unlike checkState, the subscriber is called directly inside the runner's result
                // callback.
                subscriber.onEvent();
            }
        });
    }
}
