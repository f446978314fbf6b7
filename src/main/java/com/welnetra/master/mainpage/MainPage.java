/*
 * Builds the home screen entirely in code: a logo bar, a ring button with a settings popup, two
 * circular meters, four feature rows over a white bottom panel, and a round operate button. Each
 * of these is wired to a click listener in this package. onMeasure sizes and places every child
 * from the measured width and height, so all views are created with zero-size params. On the first
 * onHiding call the page reads UsageStats, fills both meters and plays an entrance animation; its
 * listeners reveal the views that onShowing hid. A StorageStatsTask held in InstanceCache reports
 * scan results through its dispatcher to StorageDataListener, which redraws the meters.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.cacheInstance;
import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.base.util.SdkVersion.isSdkAtLeast;
import static com.welnetra.ui.units.Dimens.scaleRounded;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.main.storage.StorageStatsTask;
import com.welnetra.master.model.RowItem;
import com.welnetra.master.ui.page.SceneViewBase;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.view.MeterView;
import com.welnetra.master.ui.view.OperateButton;
import com.welnetra.master.ui.view.QuickActionPopup;
import com.welnetra.master.utils.FeedbackSubmitter;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.ValueAnimation;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.units.Layouts;

import mobi.dlclean.boost.R;

public class MainPage extends SceneViewBase {

    private static final String TAG = MainPage.class.getSimpleName();
    /**
     * Package-private view fields are read directly by the listener classes, which show, hide or
     * update them.
     */
    ViewGroup logoLayout;
    MainPageIconView ringView;
    MeterView internalMeter;
    MeterView externalMeter;
    MainPageItemView memoryBoostItem;
    MainPageItemView cacheClearItem;
    MainPageItemView appManageItem;
    MainPageItemView boostBoxItem;
    OperateButton operateButton;

    FrameLayout bottomLayout;

    /**
     * A popup anchored to ringView and holding one settings row. RingClickListener shows it and
     * SettingsClickListener hides it.
     */
    QuickActionPopup overflowMenu;

    private MainPageSceneListener sceneHelper;
    private Context context;
    /**
     * A new StorageStatsTask is created and put into InstanceCache for each page instance. Its
     * dispatcher feeds dataListener and refreshPresenter starts its scan.
     */
    StorageStatsTask presenter =  cacheInstance(new StorageStatsTask());

    public MainPage(Context context) {
        super(context);
        this.context = context;
        // Views must exist before initMenu, which anchors the popup to ringView, and before
        // bindClickListeners, which dereferences every view field.
        initViews();

        initMenu();

        onCreated();

        bindClickListeners();

        // dataListener is declared at the end of the class, but field initializers run before this
        // constructor body, so it is already set here.
        presenter.getDispatcher().addListener(dataListener);
    }

    private void onCreated() {
    }

    /**
     * Creates every child with 0 by 0 params because onMeasure replaces sizes and margins on each
     * measure pass.
     */
    private void initViews() {
        final Resources res = getResources();
        setBackgroundColor(res.getColor(R.color.home_light_blue));
        // logo
        logoLayout = new LogoLayout(context);
        FrameLayout.LayoutParams params = Layouts.createFrameParams(0, 0);
        logoLayout.setLayoutParams(params);
        // ringView
        ringView = new MainPageIconView(this, context);
        // Views given END | TOP gravity are positioned from the right edge, so the third margin
        // value passed in onMeasure offsets them from that edge.
        params = Layouts.createFrameParams(0, 0, Gravity.END | Gravity.TOP, new int[0]);
        ringView.setLayoutParams(params);
        ringView.setIcon(1375984481, 0xFFFFFFFF);
        // The ARGB values give a semi-transparent white highlight fading to fully transparent
        // white.
        ringView.setHighlightColor(0x4FFFFFFF);
        ringView.setEndColor(0x00FFFFFF);
        ringView.setEffectType(2);
        // internal memory
        internalMeter = new MeterView(context);
        params = Layouts.createFrameParams(0, 0);
        internalMeter.setLayoutParams(params);
        internalMeter.setBrandText(res.getString(R.string.internal_memory_title));
        styleMeter(internalMeter);
        // external memory
        externalMeter = new MeterView(context);
        params = Layouts.createFrameParams(0, 0, Gravity.END | Gravity.TOP, new int[0]);
        externalMeter.setLayoutParams(params);
        externalMeter.setBrandText(res.getString(R.string.external_memory_title));
        styleMeter(externalMeter);
        memoryBoostItem = new MainPageItemView(context);
        params = Layouts.createFrameParams(0, 0);
        memoryBoostItem.setLayoutParams(params);
        memoryBoostItem.setTitle(res.getString(R.string.memory_boots));
        memoryBoostItem.setIcon(1584085206, 0xFFFFFFFF, -16272923);
        cacheClearItem = new MainPageItemView(context);
        params = Layouts.createFrameParams(0, 0);
        cacheClearItem.setLayoutParams(params);
        cacheClearItem.setTitle(res.getString(R.string.clear_cache));
        cacheClearItem.setIcon(1414535186, 0xFFFFFFFF, -6438588);
        appManageItem = new MainPageItemView(context);
        params = Layouts.createFrameParams(0, 0);
        appManageItem.setLayoutParams(params);
        appManageItem.setTitle(res.getString(R.string.app_manage));
        appManageItem.setIcon(1608745922, 0xFFFFFFFF, -547584);
        boostBoxItem = new MainPageItemView(context);
        params = Layouts.createFrameParams(0, 0);
        boostBoxItem.setLayoutParams(params);
        boostBoxItem.setTitle(res.getString(R.string.boost_box));
        boostBoxItem.setIcon(1407732602, 0xFFFFFFFF, -39583);
        operateButton = new OperateButton(context);
        operateButton.setForegroundImageRes(1379427982);
        params = Layouts.createFrameParams(0, 0, Gravity.END | Gravity.TOP, new int[0]);
        operateButton.setLayoutParams(params);
        operateButton.setForegroundSizeRatio(0.45f);
        operateButton.setForegroundLeftMarginRatio(0.23f);
        operateButton.setForegroundTopMarginRatio(0.23f);
        bottomLayout = new FrameLayout(context);
        params = Layouts.createFrameParams(0, 0, Gravity.START | Gravity.BOTTOM, new int[0]);
        bottomLayout.setLayoutParams(params);
        bottomLayout.setBackgroundColor(res.getColor(R.color.white));

        // The order of addView sets drawing order: bottomLayout is added first so the rows draw
        // over it, and operateButton is added last so it overlaps both halves.
        addView(bottomLayout);
        addView(logoLayout);
        addView(ringView);
        addView(internalMeter);
        addView(externalMeter);
        addView(memoryBoostItem);
        addView(cacheClearItem);
        addView(appManageItem);
        addView(boostBoxItem);
        addView(operateButton);
    }

    /**
     * Both meters share these colors and draw counter-clockwise. Their stroke widths are set later
     * in onMeasure because they scale with width.
     */
    private void styleMeter(MeterView mv) {
        Resources res = getResources();

        mv.setClockWise(false);
        mv.setBackgroundRadiusColor(res.getColor(R.color.dim_white));
        mv.setProgressColor(res.getColor(R.color.white));
    }

    private void bindClickListeners() {
        logoLayout.setOnClickListener(new LogoClickListener(this));
        ringView.setOnClickListener(new RingClickListener(this));
        externalMeter.setOnClickListener(new ExternalMeterClickListener(this));
        internalMeter.setOnClickListener(new InternalMeterClickListener(this));
        memoryBoostItem.setOnClickListener(new MemoryBoostClickListener(this));
        cacheClearItem.setOnClickListener(new CacheClearClickListener(this));
        appManageItem.setOnClickListener(new AppManageClickListener(this));
        boostBoxItem.setOnClickListener(new BoostBoxClickListener(this));
        operateButton.setOnClickListener(new ShareClickListener(this));
    }

    /**
     * With width 1080 and height 1920, topMargin is about 86, logoTop about 52 and ringWidth about
     * 130. ringTop is 39, so the ring sits 13 from the top and about 15 from the right.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        int topMargin = scaleRounded(width, 0.08f);
        int logoTop = scaleRounded(width, 0.048f);
        int ringWidth = scaleRounded(width, 0.12f);
        int ringRight = scaleRounded(width, 0.05f);
        int ringTop = scaleRounded(ringWidth, 0.3f);
        ringRight -= ringTop;
        Layouts.setSizeAndMargins(ringView, ringWidth, ringWidth,
                new int[]{ 0, logoTop - ringTop, ringRight });

        // The top 60 percent (1152 px in the example) holds the meters. The remaining 768 px,
        // minus about 23 px of padding on each side, is split into four rows of 180 px each using
        // integer division.
        int bottomHeight = scaleRounded(height, 0.6f);
        int bottomRemain = height - bottomHeight;
        int bottomPadding = scaleRounded(bottomRemain, 0.03f);
        int bottomItemHeight = (bottomRemain - 2 * bottomPadding) / 4;
        int horizontalMargin = scaleRounded(bottomItemHeight, 0.4f);
        int contentHeight = bottomHeight - (topMargin + logoTop);
        int contentPortion = Math.min(width, contentHeight);
        int iconMarginRight = scaleRounded(contentPortion, 0.44f);
        int iconSize;
        int iconMaxSize = Math.max(width, contentHeight);

        // Here sizeRatio is 1080 / 1014, about 1.07. That is not above 1.15, so iconSize = 1014 ×
        // 0.58 ≈ 588. A screen whose sides differ more gets the larger 0.65 share.
        final float sizeRatio = (float) iconMaxSize / contentPortion;

        if (sizeRatio > 1.15f ) {
            iconSize = scaleRounded(contentPortion, 0.65f);
        }
        else {
            iconSize = scaleRounded(contentPortion, 0.58f);
        }

        // The double minus adds 5 percent of iconSize back. In the example (1080 − 588 − 446 + 29)
        // / 2 = 37, which is then raised to horizontalMargin 72.
        int leftMargin = (width - iconSize - iconMarginRight - -(scaleRounded(iconSize, 0.05f))) / 2;
        leftMargin = Math.max(horizontalMargin, leftMargin);
        int internalMargin = scaleRounded(iconMarginRight, 0.58f);
        // In the example internalMargin ≈ 259 and externalMarginTop ≈ 0.15 × (1014 − 847) + 138 ≈
        // 163. The internal meter therefore starts at 163 + 259 = 422.
        int externalMarginTop = scaleRounded(contentHeight - (internalMargin + iconSize), 0.15f);
        externalMarginTop += (topMargin + logoTop);

        Layouts.setSizeAndMargins(externalMeter, iconMarginRight, iconMarginRight,
                new int[]{ 0, externalMarginTop, leftMargin });
        Layouts.setSizeAndMargins(internalMeter, iconSize, iconSize, new int[] { leftMargin, externalMarginTop + internalMargin });

        // From SDK 11 the logo wraps its content. On older versions it gets an explicit width that
        // leaves room for the ring on the right.
        int logoWidth = isSdkAtLeast(11) ? ViewGroup.LayoutParams.WRAP_CONTENT :
                (width - horizontalMargin - (ringWidth * 2) - ringRight*2);
        Layouts.setSizeAndMargins(logoLayout, logoWidth, topMargin, new int[]{ 0, logoTop });
        logoLayout.setPadding(horizontalMargin, 0, horizontalMargin, 0);

        int backWidth = scaleRounded(width, 0.008f);
        float progressWidth = scaleRounded(width, 0.018f);
        internalMeter.setBackgroundRadiusWidth(backWidth);
        internalMeter.setProgressRadiusWidth(progressWidth);
        externalMeter.setBackgroundRadiusWidth(backWidth);
        externalMeter.setProgressRadiusWidth(progressWidth);

        bottomLayout.setPadding(0, bottomPadding, 0, bottomPadding);
        // Rows stack from bottomHeight plus the top padding: 1175, 1355, 1535 and 1715 in the
        // example. The last one ends at 1895, about one padding above the bottom.
        int topPadding = bottomHeight + bottomPadding;
        Layouts.setSizeAndMargins(memoryBoostItem, width, bottomItemHeight, new int[]{ 0, topPadding });
        topPadding += bottomItemHeight;
        Layouts.setSizeAndMargins(cacheClearItem, width, bottomItemHeight, new int[]{ 0, topPadding });
        topPadding += bottomItemHeight;
        Layouts.setSizeAndMargins(appManageItem, width, bottomItemHeight, new int[]{ 0, topPadding });
        topPadding += bottomItemHeight;
        Layouts.setSizeAndMargins(boostBoxItem, width, bottomItemHeight, new int[]{ 0, topPadding });

        int operationSize = scaleRounded(width, 0.24f);
        // operationTop subtracts half the button size from bottomHeight, so the button straddles
        // the edge between the two halves (top 1023 with size 259 in the example).
        int operationTop = bottomHeight - operationSize/2;
        int operationRight = scaleRounded(width, 0.05f);
        Layouts.setSizeAndMargins(operateButton, operationSize, operationSize,
                new int[]{ 0, operationTop, operationRight });

        Layouts.setSizeAndMargins(bottomLayout, width, bottomRemain, new int[0]);

        // Runs after all params are set so the children are measured with the sizes computed
        // above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initMenu() {
        final Resources res = getResources();
        final ThemeSingleton theme = getInstance(ThemeSingleton.class);

        // The popup needs ringView to exist, so initMenu must run after initViews.
        overflowMenu = new QuickActionPopup(ringView);
        RowItem setting = new RowItem();
        overflowMenu.addItem(setting);
        setting.setTitle(res.getString(R.string.menu_setting));
        setting.setIcon(theme.getDrawable(1383228780));
        setting.setClickListener(new SettingsClickListener(this));
    }

    @Override
    public void onShowing(boolean finishing, PooledIntMap args) {
        // Until the first onHiding sets pageShown, every view is made INVISIBLE. The group
        // listeners then reveal them when the entrance transitions start.
        if (!pageShown) {
            hideAll();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only request code 1 is handled. It logs the result code and submits feedback
                // whatever that code is; other request codes are ignored.
                Logger.debug(TAG, "get emali client request code %d", resultCode);

                getInstance(FeedbackSubmitter.class).submit();
                break;
        }
    }

    private void hideAll() {
        ViewTransformHelper.setVisibility(logoLayout, View.INVISIBLE);
        ViewTransformHelper.setVisibility(ringView, View.INVISIBLE);
        ViewTransformHelper.setVisibility(externalMeter, View.INVISIBLE);
        ViewTransformHelper.setVisibility(internalMeter, View.INVISIBLE);
        ViewTransformHelper.setVisibility(bottomLayout, View.INVISIBLE);
        ViewTransformHelper.setVisibility(memoryBoostItem, View.INVISIBLE);
        ViewTransformHelper.setVisibility(cacheClearItem, View.INVISIBLE);
        ViewTransformHelper.setVisibility(appManageItem, View.INVISIBLE);
        ViewTransformHelper.setVisibility(boostBoxItem, View.INVISIBLE);
        ViewTransformHelper.setVisibility(operateButton, View.INVISIBLE);
    }

    @Override
    public void onHiding(boolean finishing, PooledIntMap args) {
        // The stats refresh and entrance animation run only on the first onHiding. Later calls
        // only post refreshTask again.
        if (!pageShown) {
            pageShown = true;
            refreshStorageStats();
        }

        // refreshTask is posted 500 ms after every onHiding and removed again in onFinishShow.
        MainThread.postDelayed(refreshTask, 500);
    }

    private void refreshStorageStats() {
        UsageStats usageStats = getInstance(UsageStats.class);
        usageStats.refresh();
        long totalSize = usageStats.getTotalSize();
        long availableSize = usageStats.getAvailableSize();
        long junkSize = usageStats.getJunkSize();
        long junkCount = usageStats.getJunkCount();

        // The guard avoids division by zero. With junkSize 1000 and junkCount 250 the result is
        // (750 × 100) / 1000 = 75.
        int junkProgress;
        if (junkSize > 0) {
            junkProgress = (int) ((junkSize - junkCount) * 100 / junkSize);
        }
        else {
            junkProgress = 0;
        }

        // The product is taken in long arithmetic before the cast, so byte counts do not overflow
        // int. With 32 GB total and 8 GB free the value is 75; a zero total gives 0.
        int progress;
        if (totalSize > 0) {
            progress = (int) ((totalSize - availableSize) * 100 / totalSize);
        }
        else {
            progress = 0;
        }

        long sizeUsed = usageStats.getTotalSize() - usageStats.getAvailableSize();
        long junkUsed = usageStats.getJunkSize() - usageStats.getJunkCount();
        String sysSizeInfo = SizeFormatter.formatSize(sizeUsed) + " / " + SizeFormatter.formatSize(totalSize);
        String dataSizeInfo = SizeFormatter.formatSize(junkUsed) + " / " + SizeFormatter.formatSize(junkSize);

        internalMeter.setSizeInfo(sysSizeInfo);
        externalMeter.setSizeInfo(dataSizeInfo);

        animateProgress(progress, junkProgress);
    }

    private void animateProgress(int progress, int junkProgress) {
        // The transitions are built in this order: top group slide, bottom group slide, the two
        // meter fills, then the operate-button foreground motion. getHeight and
        // bottomLayout.getHeight are read now, so calling before layout gives 0 for both offsets.
        AnimationSet2.sequence(new Transition[]{
                AnimationSet2.staggered(60,
                        AnimatorSet.createFor(2, new Object[0]).setTarget(-(getHeight() - bottomLayout.getHeight())).setFallback(0).setOrder(800).setInterpolator(DpUtils.decelerate(8.0f)))
                        .bindArgs(new Object[]{internalMeter, externalMeter, ringView, logoLayout}).addListener(new TopGroupShowListener(this)),
                AnimationSet2.staggered(60,
                        AnimatorSet.createFor(2, new Object[0]).setTarget(bottomLayout.getHeight()).setFallback(0).setOrder(800).setInterpolator(DpUtils.decelerate(8.0f)))
                        .bindArgs(new Object[]{operateButton, bottomLayout, memoryBoostItem, cacheClearItem, appManageItem, boostBoxItem}).addListener(new BottomGroupShowListener(this)),
                ValueAnimation.ofFloat().setFrom(0).setTo(progress).setDuration(700).setStopMode(100).setInterpolator(DpUtils.decelerate(8.0f))
                        .addListener(new InternalMeterAnimationListener(this)),
                ValueAnimation.ofFloat().setFrom(0).setTo(junkProgress).setDuration(700)
                        .setStopMode(67).setInterpolator(DpUtils.decelerate(8.0f))
                        .addListener(new ExternalMeterAnimationListener(this)),

                AnimationSet2.sequence(new Transition[]{
                        AnimatorSet.createFor(6, new Object[0]).setTarget(0).setFallback(1),
                        AnimatorSet.createFor(9, new Object[0]).setTarget(45).setFallback(0)
                       }).bindArgs(new Object[]{operateButton.getForegroundView()}).setDelay(500).setOrder(800)
                        .setInterpolator(DpUtils.backOut(0.4f))})
        .start();
    }

    @Override
    public void onFinishShow(boolean finishing, PooledIntMap args) {
        // Cancels a pending refreshTask so it does not run after the page has finished showing.
        MainThread.removeCallbacks(refreshTask);
    }

    private final Runnable refreshTask = new RefreshTask(this);

    private boolean pageShown = false;

    /**
     * Created on first request and then reused, so every overlay push from this page shares one
     * MainPageSceneListener.
     */
    final MainPageSceneListener getSceneHelper() {
        if (sceneHelper == null) {
            sceneHelper = new MainPageSceneListener(this);
        }
        return sceneHelper;
    }

    /**
     * Starts a new scan; its result arrives through the dispatcher as event 2 in
     * StorageDataListener.
     */
    final void refreshPresenter() {
        presenter.startScan();
    }

    private ObjectListener dataListener = new StorageDataListener(this);
}
