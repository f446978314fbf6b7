package com.welnetra.master.mainpage;

import com.welnetra.master.utils.NoOpUtils;

class MainPage$8 implements Runnable  {

    final MainPage page;

    MainPage$8(MainPage page) {
        this.page = page;
    }

    /**
     * Posted 500 ms after each onHiding call and removed in onFinishShow.
     */
    @Override
    public void run() {
        NoOpUtils.doNothing();
    }
}
