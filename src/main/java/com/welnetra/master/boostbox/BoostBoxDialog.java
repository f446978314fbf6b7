/*
 * Shows a cancelable, title-less dialog with a transparent window background that confirms a
 * created shortcut; BoostBoxDialogContent builds the views, and showCreated passes it the
 * shortcut's icon and name.
 */
package com.welnetra.master.boostbox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class BoostBoxDialog extends Dialog {

  private BoostBoxDialogContent content;

  public BoostBoxDialog(Context context) {
    super(context);
    initLayout(context);
  }

  public void showCreated(Bitmap icon, String name) {
    content.bindShortcut(icon, name);
  }

  private void initLayout(Context context) {
    setCanceledOnTouchOutside(true);
    setCancelable(true);
    // Window features must be requested before setContentView below, or the request fails.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().setBackgroundDrawable(new ColorDrawable(
        context.getResources().getColor(android.R.color.transparent)));

    content = new BoostBoxDialogContent(this, context);
    setContentView(content);
  }
}
