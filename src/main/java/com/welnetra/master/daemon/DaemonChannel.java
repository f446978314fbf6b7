/*
 * Interface a module uses to send messages through its host, either outward or to another module.
 */
package com.welnetra.master.daemon;

import android.os.Bundle;

public interface DaemonChannel {
    void dispatch(int i, int i2, Bundle bundle);

    void dispatchTo(Class<? extends DaemonModule> cls, int i, int i2, Bundle bundle);
}
