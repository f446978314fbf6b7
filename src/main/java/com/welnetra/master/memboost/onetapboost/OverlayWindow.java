/*
 * Window settings for the boost overlay: a system overlay type, sized to the whole screen and
 * anchored top-left.
 */
package com.welnetra.master.memboost.onetapboost;

import android.view.Gravity;
import android.view.WindowManager;

import com.welnetra.master.ui.view.WindowView;

class OverlayWindow extends WindowView {

    @Override
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = super.createLayoutParams();
        // TYPE_SYSTEM_OVERLAY windows take no input focus, and FLAG_LAYOUT_IN_SCREEN lets the
        // window span the full screen area.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

}
