/*
 * Builds the header row for a group of app items: a tinted icon and a bold, upper-cased title with
 * the child count. Clicking flips the bound item's expanded state and raises its flag 6. The next
 * bind sees that flag, animates the icon between 0 and 180, and clears the flag. A bind without
 * the flag sets the icon straight to its end position. Child sizes are applied from RunningDimens
 * in every onMeasure.
 */
package com.welnetra.master.appmanager;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.memboost.running.CleanModeConfig;
import com.welnetra.master.memboost.running.RunningDimens;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

public class GroupView extends FrameLayoutCompat {

  private ProImageView icon;
  private TextView titleView;
  AppItem item;

  private CleanModeConfig config;

  public GroupView(Context context, CleanModeConfig config) {
    super(context);
    this.config = config;
    initViews(context);
    initListeners();
  }

  private void initViews(Context context) {
    ResourceDelegate resourceDelegate = InstanceCache.getInstance(ThemeSingleton.class);
    icon = new ProImageView(context);
    // Sizes start at 0. onMeasure sets the real size and margins through Layouts on every
    // pass.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
    icon.setLayoutParams(params);
    // The drawable is cast to VectorDrawable, so resource 1589219334 must resolve to one; its tint
    // follows the accent color passed to the constructor.
    icon.setImage(((VectorDrawable) (resourceDelegate.getDrawable(1589219334))).setTintColor(config.accentColor));

    titleView = new TextView(context);
    titleView.setTextColor(config.accentColor);
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setTypeface(Typeface.DEFAULT_BOLD);
    params = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
    titleView.setLayoutParams(params);
    titleView.setGravity(Gravity.CENTER_VERTICAL);

    addView(icon);
    addView(titleView);
  }

  /**
   * Clicks rely on bind having set item. Flag 6 stays true until the next bind, which uses it to
   * choose the animation over an instant jump and then clears it.
   */
  private void initListeners() {
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        item.setExpanded(!item.isExpanded());
        item.setValue(6, true);
      }
    });
  }

  private void animateExpand() {
    int from, to;
    // The expanded state was already toggled on click, so isExpanded holds the new state: expanded
    // gives 0 to 180, and collapsed gives 180 back to 0.
    from = item.isExpanded() ? 0 : 180;
    to = item.isExpanded() ? 180 : 0;
    AnimationSet2.sequence(
        new Transition[]{
            AnimatorSet.createFor(9, new Object[]{icon})
                .setTarget(to)
                .setFallback(from)
        }
        )
        .setDuration(400)
        .setInterpolator(DpUtils.create(8.0F))
        .reverse2();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Sizes are reapplied on every pass before super.onMeasure, so the children are measured with
    // the current dimensions rather than the zero sizes set at construction.
    RunningDimens dimens = InstanceCache.getInstance(RunningDimens.class);
    icon.setPadding(dimens.groupIconPadX, dimens.groupIconPadY, dimens.groupIconPadX, dimens.groupIconPadY);
    Layouts.setSizeAndMargins(icon, dimens.groupIconWidth, dimens.groupIconHeight, new int[]{dimens.iconMargin});
    Layouts.setTextSizeAndMargins(titleView, dimens.groupTitleTextSize, dimens.groupTitleWidth, dimens.groupTitleHeight, new int[]{dimens.groupTitleMargin});

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void bind(AppItem item) {
    this.item = item;

    // Example: value 1 of "Games" with 3 children gives "GAMES (3)", and a missing value 1 gives "
    // (3)". Upper-casing uses the configured locale.
    String title = (String) this.item.getValue(1, "") + " (" + this.item.getChildCount() + ")";
    this.titleView.setText(title.toUpperCase(AppContext.getConfiguration2().locale));
    if (!this.item.getValue(6, false)) {
      if (this.item.isExpanded()) {
        ViewTransformHelper.getOrCreate(icon).setTranslationX(0.0F);
      } else {
        ViewTransformHelper.getOrCreate(icon).setTranslationX(180.0F);
      }
    } else {
      animateExpand();
      // Clearing flag 6 after starting the animation makes later binds of the same item snap into
      // place instead of replaying it.
      this.item.setValue(6, false);
    }
  }
}
