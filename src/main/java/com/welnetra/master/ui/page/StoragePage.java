/*
 * Shows how storage splits into media, apps, other and available space as a ring chart and a
 * detail list, for the device, an SD card, or both together. The constructor reads volume sizes
 * synchronously and builds the views. The first onShowing fills the available slice and starts a
 * background thread that measures media and package sizes, posting each result to the main thread
 * through updateStorageItem. Per-category percents are kept in three arrays, one per tab type, and
 * currentType picks which one the chart, detail panel and summary line show. Selecting a tab
 * switches arrays and animates each category between the old and new percents.
 */
package com.welnetra.master.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.Asserts;
import com.welnetra.base.MainThread;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.MathUtils;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.base.util.StorageUtil;
import com.welnetra.master.base.report.MediaStorage;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.master.ui.view.DataSeries;
import com.welnetra.master.ui.view.ItemSelectListener;
import com.welnetra.master.ui.view.NavigationBar;
import com.welnetra.master.ui.view.StorageDetailPanel;
import com.welnetra.master.ui.view.StoragePercentView;
import com.welnetra.master.ui.view.TabView;
import com.welnetra.master.ui.view.ViewPosition;
import com.welnetra.master.utils.AppPackageUtils;
import com.welnetra.master.utils.PackageSizes;
import com.welnetra.ui.flux.animation2.ValueAnimation;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;

import java.util.ArrayList;
import java.util.List;

import mobi.dlclean.boost.R;

public class StoragePage extends SceneViewBase {

    static final int TAB_TEXT_SIZE = Dimens.dpToPx(20);
    static final int INFO_TEXT_SIZE = Dimens.dpToPx(15);
    private static final int TIP_HEIGHT = Dimens.dpToPx(40);

    /**
     * Listed in the same category order as titles and the percent arrays: media, apps, other,
     * available.
     */
    public static final int[] STORAGE_COLORS = {
            R.color.storage_item_media,
            R.color.storage_item_app,
            R.color.storage_item_other,
            R.color.storage_item_available};

    StoragePercentView percentView;

    private LinearLayout rootLayout;
    private NavigationBar navigationBar;
    private TabView tabView;
    private TextView infoLabel;
    private StorageDetailPanel detailPanel;

    /**
     * Byte counts fixed by loadStorageSizes; when no separate SD card is found the SD fields copy
     * the device values, which hasSdCard then detects.
     */
    long deviceTotal;
    long deviceAvailable;
    long sdCardTotal;
    long sdCardAvailable;

    /**
     * Each percent array holds one value per category index 0 to 3; totalPercents combines both
     * volumes, the other two cover one volume each.
     */
    ArrayList<String> titles = new ArrayList<String>(4);
    float[] devicePercents = new float[4];
    float[] sdCardPercents = new float[4];
    float[] totalPercents = new float[4];

    /**
     * 0 is total, 1 device, 2 SD card, matching the tab positions when three tabs exist;
     * getPercents, getTotalFor and getCurrentAvailable all switch on it.
     */
    int currentType = 0;

    private List<TextView> tabLabels = new ArrayList<TextView>();

    /**
     * One animator per category, created by initAnimators before any update; updateStorageItem
     * asserts each slot is non-null.
     */
    ValueAnimation[] typeAnimators = new ValueAnimation[4];

    /**
     * While true, updateStorageItem configures animators without starting them and selectType
     * skips its animation pass; startScan sets it true and its thread sets it false after posting
     * its results.
     */
    boolean firstDraw = true;
    private boolean loaded = false;

    @Override
    public void onShowing(boolean fromStackTop, PooledIntMap args) {
        // Only the first showing measures storage; later showings keep the figures already
        // computed.
        if (!loaded) {
            refresh();
            loaded = true;
        }

    }

    public StoragePage(Context context) {
        super(context);
        mContext = context;

        // Sizes must load before initViews because createTabs calls hasSdCard to decide how many
        // tabs to build; the leftClickListener and percentSource field initializers have already
        // run by now, so initViews can hand them to the views.
        loadStorageSizes();
        loadTitles();
        initViews(context);
        // applyColors, setupLabels and the label-width measure all need views that initViews
        // created.
        applyColors();
        initAnimators();
        setupLabels();

        percentView.measureMaxLabelWidth();

        bindTabListener();

    }

    private void loadTitles() {
        Resources res = getResources();
        titles.add(res.getString(R.string.storage_media));
        titles.add(res.getString(R.string.storage_apps));
        titles.add(res.getString(R.string.storage_other));
        titles.add(res.getString(R.string.storage_available));
    }

    private Context mContext;


    /**
     * Builds a vertical column: a fixed-height navigation bar, then the chart and the type area
     * sharing the rest 0.7 to 1.0; in the type area, tabs and the summary label wrap their
     * content, the detail panel takes what is left and the clean tip sits at the bottom at
     * TIP_HEIGHT.
     */
    private void initViews(Context context) {
        Resources res = getResources();
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams matchParent = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(rootLayout, matchParent);

        navigationBar = new NavigationBar(context);
        navigationBar.setLeftButtonListener(leftClickListener);
        int height = (int) res.getDimension(R.dimen.page_top_container_height);
        rootLayout.addView(navigationBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height));
        percentView = new StoragePercentView(context, percentSource);
        rootLayout.addView(percentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f));

        LinearLayout types = new LinearLayout(context);
        types.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(types, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        tabView = createTabs();
        types.addView(tabView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        infoLabel = createLabel(context, INFO_TEXT_SIZE, res.getColor(R.color.storage_types_info_text_color));
        infoLabel.setGravity(Gravity.CENTER);
        int padding = Dimens.dpToPx(5);
        infoLabel.setPadding(0, padding, 0, padding);
        types.addView(infoLabel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        detailPanel = new StorageDetailPanel(mContext);
        LinearLayout.LayoutParams detailLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        detailLayoutParam.weight = 1;
        types.addView(detailPanel, detailLayoutParam);

        types.addView(createTipView(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, TIP_HEIGHT));
    }

    private TabView createTabs() {
        int color = mContext.getResources().getColor(R.color.white);
        TabView tabView = new TabView(mContext);
        // One tab when there is no separate SD card, otherwise three; a tab's position later
        // becomes the type index passed to selectType.
        int count = 1;
        if (hasSdCard()) {
            count = 3;
        }

        for (int i = 0; i < count; i++) {
            ViewPosition item = new ViewPosition();
            TextView tab = createLabel(mContext, TAB_TEXT_SIZE, color);
            tab.setGravity(Gravity.CENTER);
            // Pressed feedback is added only when there is a choice of tab.
            if (count > 1) {
                ViewUtils.setBackgroundKeepPadding(tab, ViewUtils.createPressedDrawableDefault());
            }

            tabLabels.add(tab);
            item.view = tab;
            item.position = i;
            tabView.addTab(item);
        }

        return tabView;
    }

    private void bindTabListener() {
        tabView.setListener(new ItemSelectListener() {
            @Override
            public void onSelect(ViewPosition item) {
                onTabSelected(item);
            }
        });
    }

    private void applyColors() {
        Resources res = getContext().getResources();

        setBackgroundColor(res.getColor(R.color.white));
        navigationBar.setBackgroundColor(res.getColor(R.color.page_background));
        infoLabel.setBackgroundColor(res.getColor(R.color.storage_page_detailbar_bg));
    }

    private OnClickListener leftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SceneFactory sceneFactory = InstanceCache.getInstance(SceneFactory.class);
            sceneFactory.pop();
        }
    };

    /**
     * A divider line above a centred tip text with a right arrow; the whole block, not just the
     * text, opens the clean scene.
     */
    private ViewGroup createTipView() {
        Resources res = getContext().getResources();
        LinearLayout tipLayout = new LinearLayout(getContext());
        tipLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textTip = new TextView(getContext());
        textTip.setText(R.string.tip_clean);
        textTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(15));
        textTip.setTextColor(res.getColor(R.color.page_text_blue));
        textTip.setGravity(Gravity.CENTER);
        textTip.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.arrow_right, 0);
        textTip.setCompoundDrawablePadding(Dimens.dpToPx(15));

        View view = new View(getContext());
        int lineHeight = (int) getContext().getResources()
                .getDimension(R.dimen.sub_divider_line_height);
        view.setBackgroundColor(getContext().getResources().getColor(R.color.divider_bg));
        LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, lineHeight);
        tipLayout.addView(view, viewLp);

        LinearLayout textLayout = new LinearLayout(getContext());
        textLayout.setOrientation(LinearLayout.HORIZONTAL);
        textLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayout.addView(textTip, textLp);
        tipLayout.addView(textLayout, Layouts.MATCH_PARENT_PARAMS);

        tipLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToClean();
            }
        });

        return tipLayout;
    }

    final void jumpToClean() {
        // Records two analytics events, then pushes the main scene with argument 5 through the
        // shared scene factory.
        Statistics.trackEvent("Storage.JumpToClean");
        Statistics.trackEvent("StandardClean.Entry", "Entry", "StoragePageEntry");
        SceneFactory sceneFactory = InstanceCache.getInstance(SceneFactory.class);
        MainScene mainScene = InstanceCache.getInstance(MainScene.class);
        sceneFactory.push(mainScene, 5);
    }

    private void refresh() {
        // Available space is known without scanning, so its slice is filled first;
        // percentView.start runs until the scan's last posted step calls stop.
        updateStorageItem(3, deviceAvailable, sdCardAvailable);
        startScan();
        percentView.start();
    }

    private void loadStorageSizes() {
        deviceTotal = StorageUtil.getDataTotalBytes();
        deviceAvailable = StorageUtil.getDataAvailableBytes();
        sdCardTotal = StorageUtil.getExternalTotalBytes();
        sdCardAvailable = StorageUtil.getExternalAvailableBytes();
        // An external volume reporting zero or negative sizes falls back to the device figures,
        // which makes hasSdCard false.
        if (sdCardTotal <= 0 || sdCardAvailable <= 0) {
            sdCardTotal = deviceTotal;
            sdCardAvailable = deviceAvailable;
        }

        // A separate secondary storage either replaces or adds to the external figures
        String externalPath = StorageUtil.getExternalStoragePath();
        String secondaryStoragePath = StorageUtil.getSecondaryStoragePath();
        if (!TextUtils.isEmpty(secondaryStoragePath)
                && !externalPath.equals(secondaryStoragePath)) {
            long secondaryTotal = StorageUtil.getTotalBytes(secondaryStoragePath);
            long secondaryAvailable = StorageUtil.getAvailableBytes(secondaryStoragePath);
            // A positive secondary size that differs from the SD figures replaces them when they
            // are only a copy of the device values, and is added otherwise. Example: 32 GB device
            // values copied into the SD fields plus a 64 GB secondary volume give an SD total of
            // 64 GB; a 16 GB external volume plus the same secondary gives 80 GB.
            if (secondaryTotal > 0 && secondaryTotal != sdCardTotal) {
                if (deviceTotal == sdCardTotal && deviceAvailable == sdCardAvailable) {
                    sdCardTotal = secondaryTotal;
                    sdCardAvailable = secondaryAvailable;
                } else {
                    sdCardTotal += secondaryTotal;
                    sdCardAvailable += secondaryAvailable;
                }
            }
        }

    }

    private void startScan() {
        firstDraw = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Three media kinds are summed for second argument 0 into deviceMedia and for 1
                // into sdCardMedia.
                long deviceMedia = MediaStorage.getMediaSize(2, 0)
                        + MediaStorage.getMediaSize(0, 0)
                        + MediaStorage.getMediaSize(1, 0);
                long sdCardMedia = MediaStorage.getMediaSize(2, 1)
                        + MediaStorage.getMediaSize(0, 1)
                        + MediaStorage.getMediaSize(1, 1);
                // Without a separate SD card, a differing SD media figure is folded into the
                // device value and the SD value zeroed, so the device column carries all of it.
                if (!hasSdCard() && deviceMedia != sdCardMedia) {
                    deviceMedia = sdCardMedia + deviceMedia;
                    sdCardMedia = 0;
                }

                final long finalDeviceMedia = deviceMedia;
                final long finalSdCardMedia = sdCardMedia;
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStorageItem(0, finalDeviceMedia, finalSdCardMedia);
                    }
                });

                PackageSizes newSizes = AppPackageUtils.getAllPackageSizes();
                // A null result counts as zero app size instead of ending the scan.
                if (newSizes == null) {
                    newSizes = new PackageSizes();
                }
                final PackageSizes oldSizes = newSizes;

                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStorageItem(1, oldSizes.internalSize, oldSizes.externalSize);
                    }
                });

                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Other is used space that is neither media nor apps. Example: 64 GB
                        // total, 16 GB available, 20 GB media and 10 GB apps leave 18 GB.
                        long deviceOther = deviceTotal - deviceAvailable - finalDeviceMedia
                                - oldSizes.internalSize;
                        long sdCardOther = sdCardTotal - sdCardAvailable - finalSdCardMedia
                                - oldSizes.externalSize;
                        updateStorageItem(2, deviceOther, sdCardOther);

                        percentView.stop();

                        float[] startAngles = percentView.getAnimateStartAngles();

                        // Each of the first three slices takes the gap between its start angle and
                        // the next one's, and the last takes what remains of 360 degrees; angles
                        // become percents. Example: start angles 0, 90, 150, 200 give 90, 60, 50
                        // and 160 degrees, i.e. 25, 16.7, 13.9 and 44.4 percent.
                        float leftAngle = 360;
                        for (int i = 0; i < 4; i++) {
                            float angle = 0;
                            if (i == 3) {
                                angle = leftAngle;
                            } else {
                                angle = startAngles[i + 1] - startAngles[i];
                            }
                            leftAngle -= angle;

                            float percent = 100 * angle / 360;
                            typeAnimators[i]
                                    .setTo(Float.valueOf(percent)).start();
                        }
                    }
                });

                firstDraw = false;
            }

        }).start();
    }

    /**
     * Only null slots are filled, so calling this again keeps existing animators and their
     * listeners.
     */
    private void initAnimators() {
        for (int i = 0; i < 4; i++) {
            if (typeAnimators[i] == null) {
                typeAnimators[i] = ValueAnimation.ofInt()
                        .setEndValue(Dimens.dpToPx(2))
                        .setDuration(250)
                        .setStopMode(0)
                        .addListener(new StorageAnimUpdater(this, i));
            }
        }
    }

    /**
     * Feeds the chart four categories labelled from titles, values from the current tab's array,
     * and a timestamp equal to the current total byte count, so it changes when a tab switch
     * changes the total.
     */
    private DataSeries percentSource = new DataSeries() {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public String getLabel(int index) {
            return titles.get(index);
        }

        @Override
        public float[] getValues() {
            float[] percents = getCurrentPercents();
            Asserts.checkState(percents.length == getCount());
            return percents;
        }

        @Override
        public long getTimestamp() {
            return getCurrentTotalStorage();
        }

    };

    private void onTabSelected(ViewPosition item) {
        // With a single tab there is nothing to switch between, so selection is ignored.
        if (tabLabels.size() > 1) {
            selectType(item.position);
        }
    }

    private void selectType(int position) {
        // Re-selecting the current tab leaves everything as it is.
        if (currentType == position) {
            return;
        }

        // Detail rows are rewritten from the new type's percents, each converted back to bytes
        // against that type's total; negative percents show as 0%.
        float[] newPercents = getPercents(position);
        int length = 4;
        for (int i = 0; i < length; i++) {
            detailPanel.setMemSize(i,
                    SizeFormatter.formatSize(bytesFor(newPercents[i], position)));
            float percent = newPercents[i] > 0 ? newPercents[i] : 0;
            detailPanel.setPercent(i, MathUtils.roundToTenth(percent) + "%");
        }

        if (!firstDraw) {
            float[] oldPercents = getCurrentPercents();
            for (int i = 0; i < length; i++) {
                ValueAnimation animator = typeAnimators[i];
                if (animator == null) {
                    continue;
                }

                float targetPercent = oldPercents[i];
                float tempPecent = 0;
                boolean running = animator.isActive();
                // A running animator's current value is captured before it is stopped.
                if (running) {
                    tempPecent = (Float) animator.getAnimatedValue();
                    animator.stop();
                }

                // Each animator runs from the new type's percent towards the old one; if it was
                // mid-run, the value it had reached is kept for writing back below.
                animator.setTo(
                        Float.valueOf(targetPercent))
                        .setFrom(Float.valueOf(newPercents[i])).start();

                // newPercents and oldPercents are the stored per-type arrays, not copies, so these
                // writes change stored values: the new type's slot gets the old percent, and the
                // old type's slot gets the interrupted animator value when there was one.
                newPercents[i] = targetPercent;
                if (running) {
                    oldPercents[i] = tempPecent;
                }

            }
        }

        // currentType changes only after the old array has been read, and before updateTotalText
        // so the summary uses the new type's totals.
        currentType = position;
        updateTotalText();
    }

    /**
     * Scales the percent back to bytes in double precision and clamps negatives to zero. Example:
     * 25 percent of a 64,000,000,000-byte total gives 16,000,000,000.
     */
    private long bytesFor(float percent, int type) {
        long total = getTotalFor(type);
        long bytes = (long) ((double) percent * total / 100.0);
        return bytes > 0 ? bytes : 0;
    }

    private TextView createLabel(Context context, int textSize, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(color);
        view.setSingleLine();
        view.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        return view;
    }

    private void setupLabels() {
        Resources res = getResources();
        navigationBar.setTitle(res.getString(R.string.external_space_title));

        // Tab texts follow the type order used by getPercents: total, device, SD card; a lone tab
        // is labelled as device storage.
        if (tabLabels.size() == 1) {
            tabLabels.get(0).setText(res.getString(R.string.storage_device_storage));
        } else {
            tabLabels.get(0).setText(res.getString(R.string.storage_total));
            tabLabels.get(1).setText(res.getString(R.string.storage_device_storage));
            tabLabels.get(2).setText(res.getString(R.string.storage_sdcard));
        }

        updateTotalText();

        for (int i = 0; i < titles.size(); i++) {
            detailPanel.setTitle(i, titles.get(i));
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateTotalText() {
        long total = getCurrentTotalStorage();
        long available = getCurrentAvailable();
        Resources res = getResources();

        // Example: a 64 GB total with 16 GB available shows 48 GB used and 75%.
        long used = total - available;
        String s = String.format("%s: %s   %s: %s   %d%%",
                res.getString(R.string.storage_total),
                SizeFormatter.formatSize(total),
                res.getString(R.string.storage_used),
                SizeFormatter.formatSize(used),
                Math.round(used * 100.0 / total));
        infoLabel.setText(s);
    }

    // The SD card counts as separate when its sizes differ from the device storage
    final boolean hasSdCard() {
        // The comparison goes through the displayed-size check, so two figures that format the
        // same count as equal even if their bytes differ slightly.
        return !SizeFormatter.isSameDisplayedSize(sdCardTotal, deviceTotal)
                || !SizeFormatter.isSameDisplayedSize(sdCardAvailable, deviceAvailable);
    }

    /**
     * Recomputes one category's percent for device, SD card and combined, then shows the size and
     * percent for the current tab; without a separate SD card the combined value is just the
     * device percent, so the copied SD figures are not counted twice.
     */
    private void updateStorageItem(int index, long deviceSize, long sdCardSize) {
        // The current tab's percent is copied before the arrays are overwritten, to serve as the
        // animation's other end.
        float[] currentPercents = getCurrentPercents();
        float oldPercent = currentPercents[index];
        float newTotal;
        devicePercents[index] = percentOf(deviceSize, deviceTotal);
        if (hasSdCard()) {
            sdCardPercents[index] = percentOf(sdCardSize, sdCardTotal);
            newTotal = percentOf(deviceSize + sdCardSize, deviceTotal + sdCardTotal);
        } else {
            newTotal = devicePercents[index];
        }
        totalPercents[index] = newTotal;

        float newPercent;
        switch (currentType) {
            // Case 0 has no break inside its block and runs on into the total assignment; the
            // shown size becomes device plus SD only when a separate SD card exists.
            case 0: {
                if (hasSdCard()) {
                    deviceSize += sdCardSize;
                }
            }
                newPercent = totalPercents[index];
                break;
            case 1:
                newPercent = devicePercents[index];
                break;
            case 2:
                // On the SD tab the shown size is the SD figure, reusing deviceSize as the display
                // variable.
                deviceSize = sdCardSize;
                newPercent = sdCardPercents[index];
                break;
            default:
                return;
        }

        detailPanel.setMemSize(index, SizeFormatter.formatSize(deviceSize));
        detailPanel.setPercent(index, MathUtils.roundToTenth(newPercent) + "%");

        Asserts.checkState(typeAnimators[index] != null);
        typeAnimators[index].stop();
        // The animator is stopped and repointed between the new and old percents; it starts only
        // when firstDraw is false.
        typeAnimators[index].setTo(Float.valueOf(oldPercent))
                .setFrom(Float.valueOf(newPercent));
        if (!firstDraw) {
            typeAnimators[index].start();
        }

    }

    /**
     * Returns the stored array itself, so callers that write into it change the page's state; any
     * position other than 0, 1 or 2 yields null.
     */
    final float[] getPercents(int position) {
        float[] percents = null;
        switch (position) {
            case 0:
                percents = totalPercents;
                break;
            case 1:
                percents = devicePercents;
                break;
            case 2:
                percents = sdCardPercents;
                break;
            default:
                break;
        }
        return percents;
    }

    float[] getCurrentPercents() {
        return getPercents(currentType);
    }

    /**
     * Division is done in double before scaling. Example: 16 of 64 gives 25.0; a zero total gives
     * NaN or infinity.
     */
    private float percentOf(long part, long total) {
        return (float) (part / (double) total) * 100;
    }

    /**
     * Mirrors getTotalFor so the summary line pairs each total with the matching available space.
     */
    private long getCurrentAvailable() {
        long available = 0;
        switch (currentType) {
            case 0:
                available = hasSdCard() ? deviceAvailable + sdCardAvailable : deviceAvailable;
                break;
            case 1:
                available = deviceAvailable;
                break;
            case 2:
                available = sdCardAvailable;
                break;
            default:
                Asserts.checkState(false);
                break;
        }
        return available;
    }

    /**
     * The combined view adds both volumes only when hasSdCard is true, because otherwise the SD
     * fields hold a copy of the device figures; an unknown type fails the state check and yields
     * 0.
     */
    private long getTotalFor(int type) {
        long total;
        switch (type) {
            case 0:
                total = hasSdCard() ? deviceTotal + sdCardTotal : deviceTotal;
                break;
            case 1:
                total = deviceTotal;
                break;
            case 2:
                total = sdCardTotal;
                break;
            default:
                Asserts.checkState(false);
                total = 0;
                break;
        }
        return total;
    }

    final long getCurrentTotalStorage() {
        return getTotalFor(currentType);
    }
}
