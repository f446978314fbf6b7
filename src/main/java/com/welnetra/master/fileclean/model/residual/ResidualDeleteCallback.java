/*
 * Subscriber passed to DaemonService.startWithCallback; when it fires, it registers the owning
 * cleaner's listener on the scan bridge, then asks the scan controller to scan the package in path
 * under the request id in type.
 */
package com.welnetra.master.fileclean.model.residual;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.fileclean.scan.ScanController;

class ResidualDeleteCallback implements Subscriber {

    public int type;
    public String path;
    ResidualCleaner owner;

    @Override
    public void onEvent() {
        ScanController controller = InstanceCache.getInstance(ScanController.class);
        // The listener is added first, so it is in place before the scan request goes out.
        controller.getBridge().addListener(owner.listener);

        controller.addPackage(type, path);
    }
}
