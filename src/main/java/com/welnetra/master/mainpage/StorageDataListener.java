/*
 * Receives StorageStatsTask events for MainPage and redraws both meters when a scan result
 * arrives. It reads the system totals and data totals from the page's presenter. It converts each
 * into a used-space percentage and a "used / total" text, then applies them without animation
 * through the one-argument setProgress.
 */
package com.welnetra.master.mainpage;

import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.SizeFormatter;

class StorageDataListener implements ObjectListener {

    final MainPage page;

    StorageDataListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onEvent(Object host, int eventId, PooledIntMap args) {
        // Only event 2 is handled; any other event id leaves the meters unchanged.
        switch (eventId) {
            case 2:
                long totalSystemSpace = page.presenter.getSystemTotal();
                long spaceSystemAvailable = page.presenter.getSystemFree();
                long totalDataSpace = page.presenter.getDataTotal();
                long spaceDataAvailable = page.presenter.getDataFree();

                final int dataProgress;
                // The guard keeps a zero or negative total from dividing by zero. With 64 GB total
                // and 16 GB free the value is (48 × 100) / 64 = 75.
                if (totalDataSpace > 0)
                {
                    dataProgress = (int) ((totalDataSpace - spaceDataAvailable) * 100/ totalDataSpace);
                }
                else {
                    dataProgress = 0;
                }

                int progress;
                // The system percentage uses the same long arithmetic, so large byte counts do not
                // overflow before the cast to int.
                if (totalSystemSpace > 0) {
                    progress = (int) ((totalSystemSpace - spaceSystemAvailable) * 100 / totalSystemSpace);
                }
                else {
                    progress = 0;
                }

                // The totals and free values are read from the presenter again here rather than
                // reused from the locals above. They match only if the presenter does not change
                // between the reads.
                long sizeUsed = page.presenter.getSystemTotal() - page.presenter.getSystemFree();
                long dataUsed = page.presenter.getDataTotal() - page.presenter.getDataFree();
                // Each label is built as formatted used size, a slash and the formatted total, for
                // example used 48 GB over total 64 GB.
                String sysSizeInfo = SizeFormatter.formatSize(sizeUsed) + " / " + SizeFormatter.formatSize(totalSystemSpace);
                String dataSizeInfo = SizeFormatter.formatSize(dataUsed) + " / " + SizeFormatter.formatSize(totalDataSpace);

                page.internalMeter.setProgress(progress);
                page.internalMeter.setSizeInfo(sysSizeInfo);

                page.externalMeter.setProgress(dataProgress);
                page.externalMeter.setSizeInfo(dataSizeInfo);
                break;
        }
    }
}
