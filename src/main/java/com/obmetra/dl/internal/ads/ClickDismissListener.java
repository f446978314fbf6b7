/*
 * Click handler that forwards every click on its view to the dismiss method of the loading dialog
 * it was given.
 */
package com.obmetra.dl.internal.ads;

import android.view.View;

final class ClickDismissListener implements View.OnClickListener {

    private LoadingDialog dialog;

    ClickDismissListener(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
