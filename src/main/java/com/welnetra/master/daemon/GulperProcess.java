/*
 * Declares the process that DaemonServiceImpl passes to its host, built from
 * GulperConfig.PROCESS_NAME and a one-element name array.
 */
package com.welnetra.master.daemon;

import com.welnetra.master.base.app.NativeAppProcess;

public class GulperProcess extends NativeAppProcess {

    protected GulperProcess() {
        super(gulper.engine.process.config.GulperConfig.PROCESS_NAME, new String[]{"gulper"});
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
    }
}
