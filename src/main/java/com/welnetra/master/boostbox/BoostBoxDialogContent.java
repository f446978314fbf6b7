/*
 * Builds the shortcut-created dialog's view tree in code: a white rounded card holding a message,
 * a tinted strip with the app icon and name, and an OK button that dismisses the owning dialog.
 * The constructor builds everything once through buildLayout. That must happen before
 * bindShortcut, which only fills the icon, name and message views that buildLayout creates.
 */
package com.welnetra.master.boostbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.master.ui.view.PageButton;
import com.welnetra.ui.drawable.shape.RoundRectShape2;

import mobi.dlclean.boost.R;

class BoostBoxDialogContent extends FrameLayout {

  /**
   * Kept so the OK button's click listener can dismiss the dialog that hosts this view.
   */
  final BoostBoxDialog dialog;
  private ImageView iconView;
  private TextView nameView;
  private TextView messageView;

  public BoostBoxDialogContent(BoostBoxDialog dialog, Context context) {
    super(context);
    this.dialog = dialog;
    buildLayout(context);
  }

  public void bindShortcut(Bitmap icon, String name) {
    iconView.setImageDrawable(new BitmapDrawable(icon));
    nameView.setText(name);

    Resources resources = getResources();
    // The two resource strings are joined before formatting, so a placeholder in either part
    // receives the name. If neither has a placeholder, the name is not added to the message.
    String message = resources.getString(R.string.boost_box_shortcut_has_been_created)
        + resources.getString(R.string.boost_box_manage_tip_open_guide);
    messageView.setText(String.format(message, name));
  }

  private void buildLayout(Context context) {
    Resources resources = context.getResources();

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER_HORIZONTAL);

    // The card background is a white rounded rectangle. The same corner size is passed to the
    // button at setRadius, so the button's corners match the card's.
    RoundRectShape2 shape = new RoundRectShape2().setFillColor(resources.getColor(R.color.white));
    int cornerSize = resources.getDimensionPixelSize(R.dimen.button_round_corner_small_size);
    shape.setCornerRadii(cornerSize, cornerSize);
    layout.setBackgroundDrawable(shape);

    // These are FrameLayout params because the card's parent is this FrameLayout; the horizontal
    // margins inset the card from the dialog's edges.
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    int margin = (int) resources.getDimensionPixelSize(R.dimen.boost_box_prompt_dialog_maring_x);
    lp.leftMargin = margin;
    lp.rightMargin = margin;
    layout.setLayoutParams(lp);

    int padding = resources.getDimensionPixelSize(R.dimen.boost_box_prompt_dialog_padding);
    layout.setPadding(padding, padding, padding, padding);

    messageView = new TextView(context);
    // The bottom margin equals the card padding, which spaces the message from the icon strip.
    messageView.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    ((LinearLayout.LayoutParams) messageView.getLayoutParams()).bottomMargin = padding;
    messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        resources.getDimensionPixelSize(R.dimen.boost_box_prompt_dialog_title_size));
    messageView.setTextColor(resources.getColor(R.color.boost_box_manage_category_title));

    // The icon strip spans the full card width and has its own background colour, with the same
    // bottom margin as the message.
    FrameLayout iconLayout = new FrameLayout(context);
    iconLayout.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    ((LinearLayout.LayoutParams) iconLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
    ((LinearLayout.LayoutParams) iconLayout.getLayoutParams()).bottomMargin = padding;
    // Uses half the card padding above and below the icon; for example, a padding of 24 px gives
    // 12 px on each side.
    iconLayout.setPadding(0, padding / 2, 0, padding / 2);
    iconLayout.setBackgroundColor(resources.getColor(
        R.color.boostbox_prompt_dialog_iconlayout_bg));

    LinearLayout iconContent = new LinearLayout(context);
    iconContent.setOrientation(LinearLayout.VERTICAL);
    iconContent.setGravity(Gravity.CENTER);

    // The icon is a fixed square of the configured size, with a bottom margin separating it from
    // the name.
    iconView = new ImageView(context);
    int iconSize = resources.getDimensionPixelSize(R.dimen.boost_box_prompt_dialog_icon_size);
    iconView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
    int iconMargin = resources.getDimensionPixelSize(
        R.dimen.boost_box_prompt_dialog_icon_bottom_margin);
    ((LinearLayout.LayoutParams) iconView.getLayoutParams()).bottomMargin = iconMargin;

    nameView = new TextView(context);
    nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        resources.getDimensionPixelSize(R.dimen.boost_box_prompt_dialog_name_size));
    nameView.setTextColor(resources.getColor(R.color.boost_box_manage_category_title));
    // Single line plus a max width keeps a long app name from widening the strip.
    nameView.setSingleLine();
    nameView.setGravity(Gravity.CENTER_HORIZONTAL);
    nameView.setMaxWidth(resources.getDimensionPixelSize(
        R.dimen.boost_box_prompt_dialog_name_max_width));

    iconContent.addView(iconView);
    iconContent.addView(nameView);
    iconLayout.addView(iconContent);

    PageButton button = new PageButton(context);
    button.setGravity(Gravity.CENTER);
    button.setSingleLine();
    button.setText(resources.getString(R.string.dialog_button_ok));
    button.setTextColor(resources.getColor(R.color.white));
    // The button reuses the name's text size, not a size of its own.
    button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        resources.getDimensionPixelSize(R.dimen.boost_box_prompt_dialog_name_size));
    button.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    button.setRadius(cornerSize, cornerSize);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    // Child order sets the vertical order on screen: message, icon strip, then button.
    layout.addView(messageView);
    layout.addView(iconLayout);
    layout.addView(button);
    addView(layout);
  }
}
