/*
 * Builds the storage-usage screen: a navigation bar, an optional tab bar for total, device and SD
 * card storage, a color circle, and a four-row legend of swatch, label, size and percent. The
 * constructor creates and adds the views, colors and labels them, wires listeners, then hides
 * everything so the entry animation can reveal it. onMeasure lays the page out as fixed fractions
 * of its height. showTab fills the legend and circle from a StorageSummary for the chosen tab.
 * updateData shows the current tab, then chains the sector progress animation into
 * startAnimations, which restores the arc colors and staggers the legend rows into view.
 */
package com.welnetra.master.ui.storageinfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.ui.page.SceneViewBase;
import com.welnetra.master.ui.view.ArcView;
import com.welnetra.master.ui.view.NavigationBar;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;

import mobi.dlclean.boost.R;

/**
 * Page showing storage usage as a color circle with a per-category legend.
 */
public class StorageInfoPage extends SceneViewBase {
  /**
   * Storage data source; its mode holds the selected tab id, and isSplitStorage decides whether
   * the tab bar is added and given height.
   */
  private StorageInfo tabState;

  private NavigationBar navigationBar;
  private TextTabBar tabBar;
  ColorCircle colorCircle;
  /**
   * The four legend arrays share one index: 0 is media, 1 apps, 2 other, 3 available, matching the
   * colors in applyColors and the labels in setLabels.
   */
  private ArcView[] arcViews = new ArcView[4];
  private TextView[] labelViews = new TextView[4];
  private TextView[] sizeViews = new TextView[4];
  private TextView[] percentViews = new TextView[4];

  /**
   * Height of the legend area, set in onMeasure and reused as the slide target in startAnimations,
   * so it stays 0 until the first measure pass.
   */
  private int chartHeight;

  public StorageInfoPage(Context context) {
    super(context);
    // initViews must run first, because the later steps dereference the views it creates.
    initViews(context);

    applyColors(context);
    setLabels(context);
    setListeners();

    // Hiding last leaves the page blank until showAllViews and the arc animations reveal it.
    hideViews();
  }

  private void initViews(Context context) {
    Resources res = context.getResources();
    // Setup views
    tabState = new StorageInfo();
    tabState.setListener(new StorageInfoPageListener(this));
    // Loading starts before the isSplitStorage check below, which decides whether the tab bar
    // joins the hierarchy.
    tabState.startLoad();
    navigationBar = new NavigationBar(context);
    navigationBar.setLayoutParams(Layouts.createFrameParams(0, 0));
    colorCircle = new ColorCircle(context);
    colorCircle.setLayoutParams(Layouts.createFrameParams(0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    colorCircle.setAnimationMode(true);
    tabBar = new TextTabBar(context);;
    tabBar.addTab(0, res.getString(R.string.storage_total));
    tabBar.addTab(1, res.getString(R.string.storage_device_storage));
    tabBar.addTab(2, res.getString(R.string.storage_sdcard));
    tabBar.setLayoutParams(Layouts.createFrameParams(0, 0));

    // Setup data labels
    for (int i = 0; i < 4; i++) {
      arcViews[i] = new ArcView(context);
      arcViews[i].setLayoutParams(Layouts.createFrameParams(0, 0));

      labelViews[i] = new TextView(context);
      labelViews[i].setLayoutParams(Layouts.createFrameParams(0, 0));
      labelViews[i].setGravity(Gravity.CENTER_VERTICAL);

      sizeViews[i] = new TextView(context);
      sizeViews[i].setLayoutParams(Layouts.createFrameParams(0, 0, Gravity.TOP | Gravity.END));
      sizeViews[i].setGravity(Gravity.CENTER_VERTICAL);

      percentViews[i] = new TextView(context);
      percentViews[i].setLayoutParams(Layouts.createFrameParams(0, 0, Gravity.TOP | Gravity.END));
      percentViews[i].setGravity(Gravity.CENTER_VERTICAL);
    }

    // Add views to hierarchy
    this.addView(navigationBar);
    // Without split storage the tab bar is never added, yet it is still measured (with zero
    // height) and given a listener.
    if (tabState.isSplitStorage()) this.addView(tabBar);
    this.addView(colorCircle);
    for (int i = 0; i < 4; i++) {
      this.addView(arcViews[i]);
      this.addView(labelViews[i]);
      this.addView(sizeViews[i]);
      this.addView(percentViews[i]);
    }
  }

  private void applyColors(Context context) {
    Resources res = getResources();

    // Step 1 - Set background and fill colors
    this.setBackgroundColor(res.getColor(R.color.white));
    navigationBar.setBackgroundColor(res.getColor(R.color.home_deep_blue));
    for (int i = 0; i < 4; i++) {
      // Start angle 0 with a 360 degree filled sweep through the center makes each swatch a full
      // disc.
      arcViews[i].setStartAngle(0f);
      arcViews[i].setSweepAngle(360f);
      arcViews[i].setUseCenter(true);
      arcViews[i].setFill(true);

      sizeViews[i].setTextColor(res.getColor(R.color.secondary_text_black));
      percentViews[i].setTextColor(res.getColor(R.color.secondary_text_black));
    }
    arcViews[0].setColor(res.getColor(R.color.storage_page_media));
    arcViews[1].setColor(res.getColor(R.color.storage_page_app));
    arcViews[2].setColor(res.getColor(R.color.storage_page_other));
    arcViews[3].setColor(res.getColor(R.color.storage_page_available));

    // Step 2 - Initialize animation helpers
    ViewTransformHelper.getOrCreate(colorCircle.getTotalLabel()).setPivotX(0.1f);
    ViewTransformHelper.getOrCreate(colorCircle.getValueLabel()).setPivotX(0.1f);
  }

  private void setLabels(Context context) {
    Resources res = getResources();
    navigationBar.setTitle(res.getString(R.string.external_space_title));

    labelViews[0].setText(res.getString(R.string.storage_media));
    labelViews[1].setText(res.getString(R.string.storage_apps));
    labelViews[2].setText(res.getString(R.string.storage_other));
    labelViews[3].setText(res.getString(R.string.storage_available));
    for (int i = 0; i < 4; i++) {
      // Sizes and percents show the calculating placeholder until showTab writes real values.
      sizeViews[i].setText(res.getString(R.string.calculating));
      percentViews[i].setText(res.getString(R.string.calculating));
    }
    colorCircle.setValueText(formatSize(new StorageSummary(tabState).totalStats.getTotal()));
  }

  private void setListeners() {
    navigationBar.setLeftButtonListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        InstanceCache.getInstance(SceneFactory.class).pop();
      }
    });

    // Each tab selection rebuilds the summary and redraws through showTab, which also stores the
    // new mode.
    tabBar.setTabListener(new TabSelectListener() {
      @Override
      public void onTabSelected(int tabId, TextTabBar tabBar) {
        showTab(tabId);
      }
    });

    colorCircle.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        InstanceCache.getInstance(SceneFactory.class).navigateTo(5);
      }
    });
  }

  private void hideViews() {
    ViewTransformHelper.setVisibility(colorCircle, View.INVISIBLE);
    for (int i = 0; i < 4; i++) {
      ViewTransformHelper.setVisibility(arcViews[i], View.INVISIBLE);
      ViewTransformHelper.setVisibility(labelViews[i], View.INVISIBLE);
      ViewTransformHelper.setVisibility(sizeViews[i], View.INVISIBLE);
      ViewTransformHelper.setVisibility(percentViews[i], View.INVISIBLE);
    }
    ViewTransformHelper.setVisibility(colorCircle.getIndicator(), View.INVISIBLE);
    colorCircle.hideArcs();
  }

  /**
   * Splits the height into nav bar 10%, tab bar 6% (or 0 without split storage), circle taking the
   * rest, and legend 36% at the bottom. Taking each scaled value as the rounded product, at height
   * 1000 with tabs: nav 100, tabs 60 at top 100, circle 480 at top 160, legend 360 starting at
   * 640.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // Top area (navigation bar + tabs)
    int navBarHeight = Dimens.scaleRounded(height, 0.1f);
    Layouts.setSizeAndMargins(navigationBar, width, navBarHeight);
    float tabFraction = tabState.isSplitStorage() ? 0.06f : 0;
    int tabHeight = Dimens.scaleRounded(height, tabFraction);
    Layouts.setSizeAndMargins(tabBar, width, tabHeight, 0, navBarHeight);

    // Color circle
    float colorCircleFraction = 1.0f - 0.36f - 0.1f - tabFraction;
    int colorCircleHeight = Dimens.scaleRounded(height, colorCircleFraction);
    int colorCircleMarginTop = Dimens.scaleRounded(height, 0.1f + tabFraction);
    Layouts.setSizeAndMargins(colorCircle, width, colorCircleHeight, 0, colorCircleMarginTop);

    // chart and legend
    chartHeight = Dimens.scaleRounded(height, 0.36f);
    int legendDiameter = Dimens.scaleRounded(height, 0.04f);
    // The leftover legend height is shared equally after the four discs; at height 1000, diameter
    // 40 and margin (360 - 160) / 4 = 50, so the rows start at 640, 730, 820 and 910.
    int legendMargin = (chartHeight - legendDiameter * 4) / 4;
    int top = height - chartHeight;
    int chartLeft = Dimens.scaleRounded(width, 0.07f);
    int valueRight1 = Dimens.scaleRounded(width, 0.30f);
    int valueRight2 = Dimens.scaleRounded(width, 0.07f);
    int labelWidth = Dimens.scaleRounded(legendDiameter, 0.7f);
    int valueWidth = Dimens.scaleRounded(legendDiameter, 0.6f);
    int labelLeft = Dimens.scaleRounded(width, 0.2f);
    for (int i = 0; i < 4; i++) {
      Layouts.setSizeAndMargins(arcViews[i], legendDiameter, legendDiameter, chartLeft, top);
      Layouts.setTextSizeAndMargins(labelViews[i], labelWidth, ViewGroup.LayoutParams.WRAP_CONTENT, legendDiameter, new int[]{labelLeft, top});
      // Size and percent align to the end, with end margins of 30% and 7% of the width, so the
      // percent column sits to the right of the size column.
      Layouts.setTextSizeAndMargins(sizeViews[i], valueWidth, ViewGroup.LayoutParams.WRAP_CONTENT, legendDiameter, new int[]{0, top, valueRight1});
      Layouts.setTextSizeAndMargins(percentViews[i], valueWidth, ViewGroup.LayoutParams.WRAP_CONTENT, legendDiameter, new int[]{0, top, valueRight2});
      top += legendDiameter + legendMargin;
    }

    // Sizes and margins must be set before the superclass measures the children.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Tab 0 shows total stats, tab 1 internal, and any other id external; the chosen stats must be
   * non-null. A fresh StorageSummary is built on each call, so the values reflect tabState at that
   * moment.
   */
  private void showTab(int tabId) {
    StorageSummary summary = new StorageSummary(tabState);

    StorageStats info;
    switch (tabId) {
      case 0:
        info = summary.totalStats;
        break;
      case 1:
        info = summary.internalStats;
        break;
      default:
        info = summary.externalStats;
    }
    // Checked before any field of info is read below.
    Asserts.checkArgument(info != null);

    // Step 1 - Data labels
    sizeViews[0].setText(formatSize(info.getUsedInternal()));
    sizeViews[1].setText(formatSize(info.getCacheInternal()));
    sizeViews[2].setText(formatSize(info.getFreeInternal()));
    sizeViews[3].setText(formatSize(info.getAvailableInternal()));
    percentViews[0].setText(formatPercent(info.getUsedInternalRatio()));
    percentViews[1].setText(formatPercent(info.getCacheInternalRatio()));
    percentViews[2].setText(formatPercent(info.getFreeInternalRatio()));
    percentViews[3].setText(formatPercent(info.getAvailableInternalRatio()));

    // Step 2 - Indicator
    colorCircle.setValueText(formatSize(info.getTotal()));

    // Step 3 - Sectors
    colorCircle.setSegments(
        toArcAngle(info.getUsedInternalRatio()),
        toArcAngle(info.getCacheInternalRatio()),
        toArcAngle(info.getFreeInternalRatio()));

    // Step 4 - Update state
    if (tabId != tabState.getMode()) {
      tabState.setMode(tabId);
    }
  }


  private String formatSize(long bytes) {
    return SizeFormatter.formatSize(bytes);
  }

  /**
   * Turns a 0..1 ratio into a percent string with one decimal; 0.1234 becomes 12.34, rounds to
   * 12.3, and gives "12.3%".
   */
  private String formatPercent(float percent) {
    return roundOneDecimal(percent * 100) + "%";
  }

  private float roundOneDecimal(float value) {
    return Math.round(value * 10.0f) / 10.0f;
  }

  /**
   * Ratios from 0.001 up to just below 0.01 are raised to 1% so a tiny share stays visible; 0.005
   * gives 3.6 degrees instead of 1.8. Ratios under 0.001, including 0, keep their own value.
   */
  private float toArcAngle(float ratio) {
    float realPercent = (ratio >= 0.001 && ratio < 0.01) ? 0.01f : ratio;
    return 360f * realPercent;
  }


  /**
   * Controls what onHiding does: at 0 it only records 2, at 1 it runs updateData, and at any other
   * value it does nothing.
   */
  int pendingStep = 0;

  @Override
  public void onHiding(boolean forward, PooledIntMap extras) {
    // Going back restores the circle and resets its sector progress for the next reveal.
    if (!forward) {
      // Restore original state
      ViewTransformHelper.setVisibility(colorCircle, View.VISIBLE);
      colorCircle.resetSectorProgress();
    }

    switch (pendingStep) {
      case 0:
        pendingStep = 2;
        break;
      case 1:
        updateData();
        break;
    }
  }

  /**
   * Fills the views for the current tab first, so the arcs hold their final angles before the
   * progress ring sweeps to full. The onEnd listener ignores its canceled flag, so startAnimations
   * runs whenever onEnd fires.
   */
  void updateData() {
    Logger.debug("CL", "updateData");
    showTab(tabState.getMode());

    colorCircle.getSectorProgress()
        .animateTo(1.0f)
        .addListener(new TransitionListener() {
          @Override
          public void onEnd(Transition transition, boolean canceled) {
            startAnimations();
          }
        })
        .start();
  }

  /**
   * Runs in two parallel sequences. First it saves the four arc colors, paints every arc in the
   * progress ring's stroke color, hides the ring and shows the arcs, so the swap looks seamless.
   * The text sequence staggers the indicator, labels and legend rows, with row strides rising 60,
   * 120, 180, 240. The chart sequence widens the arc stroke and fades each arc back to its saved
   * color over 600 ms.
   */
  void startAnimations() {
    final int COLOR_INT = colorCircle.getSectorProgress().shape.getStrokeColor();
    final int color0 = colorCircle.getMediaArc().getColor();
    final int color1 = colorCircle.getAppArc().getColor();
    final int color2 = colorCircle.getOtherArc().getColor();
    final int color3 = colorCircle.getAvailableArc().getColor();
    colorCircle.getMediaArc().setColor(COLOR_INT);
    colorCircle.getAppArc().setColor(COLOR_INT);
    colorCircle.getOtherArc().setColor(COLOR_INT);
    colorCircle.getAvailableArc().setColor(COLOR_INT);
    ViewTransformHelper.setVisibility(colorCircle.getSectorProgress(), View.INVISIBLE);
    colorCircle.showArcs();

    // Text Data
    AnimationSet2.sequence(
      AnimatorSet.createFor(13, colorCircle.getIndicator())
        .setTarget(0)
        .setFallback(1)
        .setOrder(200)
        .setStride(600),
      AnimatorSet.createFor(13, colorCircle.getTotalLabel(), colorCircle.getValueLabel())
        .setOrder(600)
        .setTarget(0.1f)
        .setFallback(1f),
      AnimatorSet.createFor(2, arcViews[0], labelViews[0], sizeViews[0], percentViews[0])
        .setTarget(chartHeight)
        .setOrder(600)
        .setInterpolator(DpUtils.curve(8.0f))
        .setFallback(0)
        .setStride(60),
      AnimatorSet.createFor(2, arcViews[1], labelViews[1], sizeViews[1], percentViews[1])
        .setTarget(chartHeight)
        .setFallback(0)
        .setOrder(600)
        .setInterpolator(DpUtils.curve(8.0f))
        .setStride(120),
      AnimatorSet.createFor(2, arcViews[2], labelViews[2], sizeViews[2], percentViews[2])
        .setTarget(chartHeight)
        .setFallback(0)
        .setOrder(600)
        .setInterpolator(DpUtils.curve(8.0f))
        .setStride(180),
      AnimatorSet.createFor(2, arcViews[3], labelViews[3], sizeViews[3], percentViews[3])
        .setTarget(chartHeight)
        .setFallback(0)
        .setOrder(600)
        .setInterpolator(DpUtils.curve(8.0f))
        .setStride(240)
    )
      .addListener(new TransitionListener() {
        @Override
        public void onStart(Transition transition) {
          // The legend becomes visible only once the text sequence starts, not while the ring is
          // still sweeping.
          showAllViews();
        }
      })
      .start();

    // Chart
    AnimationSet2.sequence(
      ValueAnimation.ofInt()
        .setFrom(colorCircle.getHighlightWidth())
        .setTo(colorCircle.getStrokeWidth())
        .addListener(new TransitionListener() {
          @Override
          public void onStep(Transition transition) {
            float stroke = ((ValueAnimation)transition).getFloatValue();
            // The factor is 1 when the stroke equals the highlight width and grows with it:
            // highlight 20, stroke 40 and diameter 400 give (40 - 20) * 2 / 400 + 1 = 1.1 at the
            // end.
            float factor = ((stroke - colorCircle.getHighlightWidth()) * 2) / colorCircle.getDiameter() + 1;
            ViewTransformHelper.getOrCreate(colorCircle.getMediaArc()).setRotationY(factor);
            colorCircle.getMediaArc().setStrokeWidth(stroke);
            ViewTransformHelper.getOrCreate(colorCircle.getAppArc()).setRotationY(factor);
            colorCircle.getAppArc().setStrokeWidth(stroke);
            ViewTransformHelper.getOrCreate(colorCircle.getOtherArc()).setRotationY(factor);
            colorCircle.getOtherArc().setStrokeWidth(stroke);
            ViewTransformHelper.getOrCreate(colorCircle.getAvailableArc()).setRotationY(factor);
            colorCircle.getAvailableArc().setStrokeWidth(stroke);
          }
          @Override
          public void onEnd(Transition transition, boolean wasCanceled) {
            // Once the widening ends, setOriginDia is called on the circle.
            colorCircle.setOriginDia();
          }
        }),
      ValueAnimation.ofFloatDefault()
        .setFrom(COLOR_INT)
        .setTo(color0)
        .addListener(new TransitionListener() {
          @Override
          public void onStep(Transition transition) {
            int color = ((ValueAnimation) transition).getIntValue();
            colorCircle.getMediaArc().setColor(color);
          }

          @Override
          public void onEnd(Transition transition, boolean wasCanceled) {
            // Animation mode, turned on in initViews, is switched off only when the media arc's
            // color fade ends.
            colorCircle.setAnimationMode(false);
          }
        }),
      ValueAnimation.ofFloatDefault()
        .setFrom(COLOR_INT)
        .setTo(color1)
        .addListener(new TransitionListener() {
          @Override
          public void onStep(Transition transition) {
            int color = ((ValueAnimation) transition).getIntValue();
            colorCircle.getAppArc().setColor(color);
          }
        }),
      ValueAnimation.ofFloatDefault()
        .setFrom(COLOR_INT)
        .setTo(color2)
        .addListener(new TransitionListener() {
          @Override
          public void onStep(Transition transition) {
            int color = ((ValueAnimation) transition).getIntValue();
            colorCircle.getOtherArc().setColor(color);
          }
        }),
      ValueAnimation.ofFloatDefault()
        .setFrom(COLOR_INT)
        .setTo(color3)
        .addListener(new TransitionListener() {
          @Override
          public void onStep(Transition transition) {
            int color = ((ValueAnimation) transition).getIntValue();
            colorCircle.getAvailableArc().setColor(color);
          }
        })
    )
        .setDuration(600)
        .setInterpolator(DpUtils.defaultCurve())
        .start();
  }

  // Makes the indicator and the legend visible once the entry animation starts
  void showAllViews() {
    ViewTransformHelper.setVisibility(colorCircle.getIndicator(), View.VISIBLE);
    for (int i = 0; i < 4; i++) {
      ViewTransformHelper.setVisibility(arcViews[i], View.VISIBLE);
      ViewTransformHelper.setVisibility(labelViews[i], View.VISIBLE);
      ViewTransformHelper.setVisibility(sizeViews[i], View.VISIBLE);
      ViewTransformHelper.setVisibility(percentViews[i], View.VISIBLE);
    }
  }
}
