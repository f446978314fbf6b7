/*
 * Callback that receives a view together with an integer index when that index changes.
 */
package com.welnetra.master.ui.view;

import android.view.View;

public interface ViewIndexCallback {
    void onViewIndexChanged(View view, int index);

}
