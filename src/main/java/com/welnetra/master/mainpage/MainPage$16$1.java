package com.welnetra.master.mainpage;

import android.content.DialogInterface;

class MainPage$16$1 implements DialogInterface.OnShowListener {

    final MainPage$16 outer;
    final ShareView view;

    MainPage$16$1(MainPage$16 outer, ShareView view) {
        this.outer = outer;
        this.view = view;
    }

    /**
     * The share view's entrance animation starts only once the dialog is on screen.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        view.animateIn();
    }
}
