package com.welnetra.master.userinfo;

import com.welnetra.master.job.ApiRequestJob;

/**
 * Posts a device request to <host>/1/device/<action>, with ApiRequestJob's events.
 */
class DeviceRequestJob extends ApiRequestJob {

    @Override
    protected String getPath() {
        return "device";
    }

    @Override
    protected String getVersion() {
        return "1";
    }
}
