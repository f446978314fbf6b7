/*
 * Opens the page's overflow popup when the ring button is tapped. The popup must already exist,
 * which the constructor ensures by calling initMenu before bindClickListeners.
 */
package com.welnetra.master.mainpage;

import android.view.View;

class RingClickListener implements View.OnClickListener {

    final MainPage page;

    RingClickListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.overflowMenu.show();
    }
}
