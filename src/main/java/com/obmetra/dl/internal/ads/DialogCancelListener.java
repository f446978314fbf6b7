/*
 * Cancel listener that does nothing when the dialog it is attached to is cancelled.
 */
package com.obmetra.dl.internal.ads;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {

    }
}
