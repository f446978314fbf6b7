/*
 * Base for code that runs inside the daemon. DaemonHost sets its host when the module is created,
 * and the host carries its outgoing messages; without a host, every send is dropped.
 */
package com.welnetra.master.daemon;

import android.os.Bundle;

public abstract class DaemonModule {
    private DaemonChannel host;

    public void setHost(DaemonChannel pHost) {
        this.host = pHost;
    }

    public void sendMessage(int what) {
        deliver(what, -1, null);
    }

    public void sendMessage(int what, Bundle pParams) {
        deliver(what, -1, pParams);
    }

    /**
     * Tags the bundle with this class's name so the matching DaemonManager in the main process
     * receives it. The sendMessage overloads pass -1 as pVal.
     */
    protected void deliver(int what, int pVal, Bundle pParams) {
        if (this.host != null) {
            if (pParams == null) {
                pParams = new Bundle();
            }
            pParams.putString("TARGET_DAEMON_NAME", getClass().getName());
            this.host.dispatch(what, pVal, pParams);
        }
    }

    protected void sendTo(Class<? extends DaemonModule> pClazz, int what) {
        sendTo(pClazz, what, -1, null);
    }

    protected void sendTo(Class<? extends DaemonModule> pClazz, int what, int pVal, Bundle pParams) {
        if (this.host != null) {
            this.host.dispatchTo(pClazz, what, pVal, pParams);
        }
    }

    protected abstract void onMessage(int i, int i2, Bundle bundle);
}
