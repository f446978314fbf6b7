/*
 * Callback that receives one DeviceInfo snapshot through onData.
 */
package com.obmetra.dl.internal.callback;

import com.obmetra.dl.internal.config.DeviceInfo;

public interface DataCallback {
    void onData(DeviceInfo data);
}
