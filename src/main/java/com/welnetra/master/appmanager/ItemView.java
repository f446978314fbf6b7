/*
 * Builds the row for a single app: icon, title, size subtitle, and either a check box or an action
 * icon depending on the item's mode in value 4. bind registers two listeners on the item and fills
 * the row. unbind must then be called while the same item is still set, to remove them and clear
 * flag 7. Value events resync the check box and animate the title color. Child change events keyed
 * 5 rerun refresh, which rebuilds the subtitle, visibility and colors from the item's values.
 */
package com.welnetra.master.appmanager;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.Listener;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.base.androidsettings.auto.ActivityLaunchpad;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.memboost.running.CleanModeConfig;
import com.welnetra.master.memboost.running.MyCheckBox;
import com.welnetra.master.memboost.running.RunningDimens;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.utils.AppPackageUtils;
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

import mobi.dlclean.boost.R;

public class ItemView extends FrameLayoutCompat {

  private ProImageView leftIcon;
  private TextView titleView;
  private TextView subtitleView;
  private ProImageView actionIcon;
  MyCheckBox checkBox;
  AppItem item;

  private CleanModeConfig config;

  public ItemView(Context context, CleanModeConfig config) {
    super(context);
    this.config = config;
    initViews(context);
    initListeners();
  }

  private void initViews(Context context) {
    ResourceDelegate resourceDelegate = InstanceCache.getInstance(ThemeSingleton.class);
    // The background color doubles as the check box's checked color and the action icon's tint.
    int color = config.bgColor;

    leftIcon = new ProImageView(context);
    // Every child starts at 0 by 0 with top-start gravity; onMeasure supplies the real sizes and
    // margins.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
    leftIcon.setLayoutParams(params);

    titleView = new TextView(context);
    titleView.setTextColor(config.accentColor);
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    params = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
    titleView.setLayoutParams(params);

    subtitleView = new TextView(context);
    subtitleView.setTextColor(config.iconColor);
    subtitleView.setSingleLine();
    params = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
    subtitleView.setLayoutParams(params);

    checkBox = new MyCheckBox(context);
    params = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
    checkBox.setLayoutParams(params);
    checkBox.setCheckedColor(color);

    actionIcon = new ProImageView(context);
    params = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
    actionIcon.setLayoutParams(params);
    actionIcon.setImage(((VectorDrawable) (resourceDelegate.getDrawable(1365707923))).setTintColor(color));

    addView(leftIcon);
    addView(titleView);
    addView(subtitleView);
    addView(checkBox);
    addView(actionIcon);
  }

  /**
   * The click action depends on mode value 4. Mode 1 toggles selection, and modes 2 and 3 open the
   * system details screen for the package in value 0. Any other mode fails the state check.
   */
  private void initListeners() {
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int mode = item.getValue(4, 0);
        switch (mode) {
          case 1: {
            item.setSelected(!item.isSelected());
            break;
          }

          case 2:
          case 3: {
            String pkg = item.getValue(0, null);
            // An empty or missing package does nothing. Flag 7 is set before the launch.
            // ScanSizeListener reacts to a key-7 change by adding the item to the presenter's
            // pendingItems, and unbind clears the flag again.
            if (!StringUtils.isEmpty(pkg)) {
              if (mode == 3) {
                Statistics.trackEvent("APPManager.SystemApp");
              }
              item.setValue(7, true);
              ActivityLaunchpad.launch(AppPackageUtils.getAppDetailsIntent(pkg));
            }
            break;
          }
          default:
            Asserts.checkState(false);
        }
      }
    });
  }

  final void animateSelection() {
    // Selected fades the title toward the accent color and deselected toward the icon color, over
    // 400 ms; refresh sets the same colors without animation.
    int destColor = item.isSelected() ? config.accentColor : config.iconColor;

    AnimationSet2.sequence(
        new Transition[]{
            AnimatorSet.createDefault(2, titleView)
                .setFallback(destColor)
        }
        ).setDuration(400).setInterpolator(DpUtils.create(8.0F)).reverse2();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // All sizes are reapplied on each measure pass before super.onMeasure. The check box and
    // action icon take the same size and margin values and differ only in padding; refresh shows
    // one of them at a time.
    RunningDimens dimens = InstanceCache.getInstance(RunningDimens.class);
    leftIcon.setPadding(dimens.itemIconPadding, dimens.itemIconPadding, dimens.itemIconPadding, dimens.itemIconPadding);
    Layouts.setSizeAndMargins(leftIcon, dimens.itemIconSize, dimens.itemIconSize, new int[]{dimens.iconMargin});
    Layouts.setTextSizeAndMargins(titleView, dimens.titleTextSize, dimens.titleWidth, dimens.titleHeight, new int[]{dimens.marginTop, dimens.marginBottom});
    Layouts.setTextSizeAndMargins(subtitleView, dimens.subTextSize, dimens.subWidth, dimens.subHeight, new int[]{dimens.marginTop, dimens.subMarginBottom});
    int padX = dimens.checkPadX;
    int padY = dimens.checkPadY;
    checkBox.setPadding(padX, padY, padX, padY);
    Layouts.setSizeAndMargins(checkBox, dimens.checkSize, dimens.checkHeight, new int[]{dimens.checkMargin});
    padX = dimens.actionPadX;
    padY = dimens.actionPadY;
    actionIcon.setPadding(padX, padY, padX, padY);
    Layouts.setSizeAndMargins(actionIcon, dimens.checkSize, dimens.checkHeight, new int[]{dimens.checkMargin});

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Reverses bind: it needs item still set, removes the same listener instances, and clears flag 7
   * so ScanSizeListener drops the item from pendingItems.
   */
  public void unbind() {
    item.getListeners().removeListener(valueListener);
    item.getNotifier().removeListener(childListener);
    item.setValue(7, false);
  }

  public void bind(AppItem item) {
    this.item = item;

    // The listeners are fields, so the same instances are added here and removed in unbind;
    // rebinding without unbind leaves them registered on the earlier item as well.
    this.item.getListeners().addListener(valueListener);
    this.item.getNotifier().addListener(childListener);

    String title = this.item.getValue(1, "");
    titleView.setText(title);

    Drawable drawable = this.item.getValue(2, null);
    // A null drawable keeps whatever image the icon already shows.
    if (drawable != null) {
      leftIcon.setImage(drawable);
    }
    refresh();
  }

  private final Listener<AppItem, Object> valueListener = new Listener<AppItem, Object>() {
    @Override
    public void onEvent(AppItem item, int updateType, Object payload) {
      // Events from any item other than the one currently bound are ignored, which covers
      // listeners still registered on an earlier item.
      if (item == ItemView.this.item) {
        checkBox.setChecked(item.isSelected());
        animateSelection();
      }
    }
  };
  private final ObjectListener childListener = new ObjectListener() {
    @Override
    public void onEvent(Object layer, int type, PooledIntMap payload) {
      if (layer instanceof AppItem) {
        switch (type) {
          case 0: {
            // Only change events of type 0 whose payload key 0 equals 5 trigger refresh. A missing
            // key reads as -1 and is ignored, as are other types.
            switch (payload.get(0, Integer.valueOf(-1)).intValue()) {
              default:
                break;
              case 5:
                refresh();
                break;
            }
          }
          break;
        }
      }

    }
  };

  final void refresh() {
    // The subtitle starts as the formatted size from value 3, or 0 when absent. Mode 2 appends " -
    // " and the enabled or disabled string chosen by value 5, so a disabled app reads as size,
    // dash, then the disabled text. Modes 1 and 3 show the size alone.
    String subtitle = SizeFormatter.formatSize(item.getValue(3, 0L));
    switch (item.getValue(4, 0)) {
      case 1: {
        ViewTransformHelper.setVisibility(checkBox, VISIBLE);
        ViewTransformHelper.setVisibility(actionIcon, INVISIBLE);
        // Mode 1 shows the check box in step with the selection and colors the title at once:
        // accent if selected, icon color if not.
        checkBox.setChecked(item.isSelected(), false);
        titleView.setTextColor(item.isSelected() ? config.accentColor : config.iconColor);
        break;
      }
      case 3: {
        ViewTransformHelper.setVisibility(checkBox, INVISIBLE);
        titleView.setTextColor(config.accentColor);
        ViewTransformHelper.setVisibility(actionIcon, VISIBLE);
        break;
      }
      case 2: {
        ViewTransformHelper.setVisibility(checkBox, INVISIBLE);
        titleView.setTextColor(config.accentColor);
        ViewTransformHelper.setVisibility(actionIcon, VISIBLE);
        boolean state = item.getValue(5, false);
        String status;
        if (state) {
          status = AppContext.getResources().getString(R.string.enabled);
        } else {
          status = AppContext.getResources().getString(R.string.disabled);
        }
        subtitle = subtitle + " - " + status;
        break;
      }
      default:
        // An unknown mode fails the state check; the subtitle is still set to the bare size below.
        Asserts.checkState(false);
    }
    subtitleView.setText(subtitle);
  }
}
