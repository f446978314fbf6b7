/*
 * A Runnable that MainPage posts after onHiding and removes in onFinishShow; its run calls
 * NoOpUtils.doNothing.
 */
package com.welnetra.master.mainpage;

import com.welnetra.master.utils.NoOpUtils;

class RefreshTask implements Runnable  {

    final MainPage page;

    RefreshTask(MainPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        NoOpUtils.doNothing();
    }
}
