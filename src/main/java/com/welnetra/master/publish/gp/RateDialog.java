package com.welnetra.master.publish.gp;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetra.base.Asserts;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.ui.drawable.shape.RoundRectShape2;

import mobi.dlclean.boost.R;

/**
 * Wraps a Dialog. It closes on back but not on a touch outside. The share button starts hidden.
 */
public class RateDialog {
  private Dialog dialog;
  private View dialogView;
  private Button rateButton;
  private Button opinionButton;
  /**
   * Package-private so CancelListener can pass it as the clicked view.
   */
  Button cancelButton;
  private Button shareButton;
  private TextView titleView;
  private TextView contentView;

  public RateDialog(Context context) {
    dialog = new Dialog(context, R.style.custom_dialog);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);
    dialogView = View.inflate(context, R.layout.rate_dialog, null);
    rateButton = (Button) dialogView.findViewById(R.id.rate_dialog_rate);
    opinionButton = (Button) dialogView.findViewById(R.id.rate_dialog_opinion);
    cancelButton = (Button) dialogView.findViewById(R.id.rate_dialog_cancel);
    shareButton = (Button) dialogView.findViewById(R.id.rate_dialog_share);
    shareButton.setVisibility(View.GONE);
    dialog.setContentView(dialogView);
    titleView = (TextView) dialogView.findViewById(R.id.rate_dialog_title);
    contentView = (TextView) dialogView.findViewById(R.id.rate_dialog_content);

    // The same radius goes into all eight values, the x/y pairs of the four corners, so every
    // corner is equally round.
    int radius = context.getResources().getDimensionPixelSize(R.dimen.button_round_corner_small_size);

    // Each button gets its own drawable instance, because a shared drawable would show one
    // button's pressed state on the others.
    RoundRectShape2 one = ViewUtils.createPressedDrawable(R.color.dialog_button_quiet_noral, R.color.dialog_button_quiet_pressed);
    one.setCornerRadii(radius, radius, radius, radius, radius, radius, radius, radius);
    one.setStrokeColor(context.getResources().getColor(R.color.dialog_button_quiet_pressed));
    // Only the opinion and cancel buttons get a thin outline. The rate and share buttons have
    // none.
    one.setStrokeWidth(0.5f);
    opinionButton.setBackgroundDrawable(one);

    one = ViewUtils.createPressedDrawable(R.color.dialog_button_quiet_noral, R.color.dialog_button_quiet_pressed);
    one.setCornerRadii(radius, radius, radius, radius, radius, radius, radius, radius);
    one.setStrokeColor(context.getResources().getColor(R.color.dialog_button_quiet_pressed));
    one.setStrokeWidth(0.5f);
    cancelButton.setBackgroundDrawable(one);

    one = ViewUtils.createPressedDrawable(R.color.button_normal, R.color.button_pressed);
    one.setCornerRadii(radius, radius, radius, radius, radius, radius, radius, radius);
    rateButton.setBackgroundDrawable(one);

    one = ViewUtils.createPressedDrawable(R.color.dialog_button_quiet_noral, R.color.dialog_button_quiet_pressed);
    one.setCornerRadii(radius, radius, radius, radius, radius, radius, radius, radius);
    shareButton.setBackgroundDrawable(one);
  }

  public void setRateListener(View.OnClickListener listener) {
    // Listeners must be non-null. The same check appears in every setter below.
    Asserts.checkArgument(listener != null);
    rateButton.setOnClickListener(listener);
  }

  public void setOpinionListener(View.OnClickListener listener) {
    Asserts.checkArgument(listener != null);
    opinionButton.setOnClickListener(listener);
  }

  public void setCancelListener(View.OnClickListener listener) {
    Asserts.checkArgument(listener != null);
    cancelButton.setOnClickListener(listener);
    // Also covers cancellation by back key, so both paths reach the same listener.
    dialog.setOnCancelListener(new CancelListener(this, listener));
  }

  public void setShareListener(View.OnClickListener listener) {
    Asserts.checkArgument(listener != null);
    shareButton.setOnClickListener(listener);
  }

  /**
   * Only the cancel and share ids are handled. Any other id is silently ignored.
   */
  public void setButtonVisibility(int buttonId, int visibility) {
    View v = null;
    switch (buttonId) {
      case R.id.rate_dialog_cancel:
        v = cancelButton;
        break;
      case R.id.rate_dialog_share:
        v = shareButton;
        break;
    }
    if (v != null) {
      v.setVisibility(visibility);
    }
  }

  /**
   * Safe to call repeatedly. It shows the dialog only if not already showing.
   */
  public void show() {
    if (!dialog.isShowing()) {
      dialog.show();
    }
  }

  public void hide() {
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * Null or empty text is ignored, so the layout's default title stays. setContent behaves the
   * same.
   */
  public void setTitle(String text) {
    if (!TextUtils.isEmpty(text)) {
      titleView.setText(text);
    }
  }

  public void setContent(String text) {
    if (!TextUtils.isEmpty(text)) {
      contentView.setText(text);
    }
  }

  /**
   * When not visible, the button is GONE and takes no space.
   */
  public void setRateText(String text, boolean visible) {
    rateButton.setText(text);
    rateButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setOpinionText(String text, boolean visible) {
    opinionButton.setText(text);
    opinionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setCancelText(String text) {
    cancelButton.setText(text);
  }

  public void setShareText(String text) {
    shareButton.setText(text);
  }
}
