package com.welnetra.master.publish.gp;

import android.content.DialogInterface;
import android.view.View;

/**
 * Sends a dialog cancel (back key) to the cancel button's click listener, passing cancelButton as
 * the view. The listener cannot tell the two apart.
 */
class CancelListener implements DialogInterface.OnCancelListener {
  final RateDialog owner;
  final View.OnClickListener listener;

  CancelListener(RateDialog owner, View.OnClickListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (listener != null) {
      listener.onClick(owner.cancelButton);
    }
  }
}
