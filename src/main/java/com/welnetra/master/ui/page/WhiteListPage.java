/*
 * Full-screen page that lists installed apps so the user can tick them into a white list, stacking
 * a list, a circular progress view and a navigation bar. loadApps starts an enter animation and a
 * LoadAppsTask together: the task fills the shared apps list and calls onLoadDone, the animation
 * calls onEnterAnimationEnd, and the static animState lets whichever finishes second attach the
 * adapter. The next layout pass then runs the row animation and the progress view's leave
 * transition. Taps toggle items through the adapter, which writes to the WhiteListStore.
 */
package com.welnetra.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.welnetra.base.Asserts;
import com.welnetra.master.model.AppItem;
import com.welnetra.master.ui.view.NavigationBar;
import com.welnetra.master.ui.view.UcListView;
import com.welnetra.ui.drawable.shape.ArcShape;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.view.SectorProgressView;

import java.util.ArrayList;
import java.util.List;

import mobi.dlclean.boost.R;

public class WhiteListPage extends FrameLayout {

    /**
     * States of the handshake between the enter animation and app loading; the last one is
     * consumed by onLayout.
     */
    static final int ANIMATION_STATE_NONE = 0;
    static final int ANIMATION_STATE_BOTH_RUNNING = 1;
    // Loading finished while the enter animation is still running.
    static final int ANIMATION_STATE_LOAD_DONE = 2;
    // The enter animation finished while loading is still running.
    static final int ANIMATION_STATE_ENTER_DONE = 3;
    static final int ANIMATION_STATE_LIST_ANIMATE_START = 4;

    /**
     * Static, so all instances share one state value rather than each page keeping its own.
     */
    static int animState = ANIMATION_STATE_NONE;

    /**
     * Filled by LoadAppsTask.addApp and handed by reference to the adapter in showList, so both
     * work on the same list.
     */
    List<AppItem> apps;
    WhiteListAdapter adapter;
    WhiteListStore store;
    NavigationBar navBar;
    SectorProgressView progressView;
    /**
     * Optional; LoadAppsTask runs it just before onLoadDone once loading ends.
     */
    Runnable onComplete;
    boolean stopped = false;

    private UcListView listView;
    /**
     * -1 means no title is set, and both title setters then leave the bar untouched.
     */
    private int titleResId = -1;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes the page's own list, which after showList is the very list the
            // adapter displays.
            adapter.toggleSelection(apps.get(position));
        }
    };

    public WhiteListPage(Context context, WhiteListStore store) {
        super(context);

        this.store = store;

        // The store is read by LoadAppsTask and written by the adapter, so the page requires it.
        Asserts.checkState(this.store != null);

        // The views must exist before the title, style and click listener are applied to them.
        initViews(context);
        updateTitle();
        applyStyle();
        bindItemClick();
    }

    private void initViews(Context context) {
        // NavigationBar
        navBar = new NavigationBar(context);
        // The real size and margins are set in onMeasure on every pass.
        navBar.setLayoutParams(Layouts.createFrameParams(0, 0));

        listView = new UcListView(context);
        listView.setLayoutParams(Layouts.createFrameParams(0, 0));

        apps = new ArrayList<AppItem>();
        adapter = new WhiteListAdapter(context, store);


        progressView = new SectorProgressView(context);
        progressView.setLayoutParams(Layouts.createFrameParams(0, 0));


        // In a FrameLayout later children draw on top, so the nav bar covers the progress view,
        // which covers the list.
        addView(listView);
        addView(progressView);
        addView(navBar);

        // The page starts with the bar and progress view hidden and no adapter; animateIn and
        // showList reveal them.
        hideViews();
    }

    private void hideViews() {
        ViewTransformHelper.setVisibility(navBar, INVISIBLE);
        ViewTransformHelper.setVisibility(progressView, INVISIBLE);
        listView.setAdapter(null);
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For a 1080x1920 space, scaling 1920 by 0.1 gives a 192 px bar, and the list gets the
        // remaining 1728 px below a 192 px top margin.
        int barHeight = Dimens.scaleRounded(height, 0.1f);

        Layouts.setSizeAndMargins(navBar, width, barHeight);

        Layouts.setSizeAndMargins(listView, width, height - barHeight, 0, barHeight);

        // Continuing the example: the circle is 162 px (15% of 1080), centred with 459 px side
        // margins, and 40% of the 1758 px left over puts its top at 703 px.
        int progressSize = Dimens.scaleRounded(width, 0.15f);
        int progressMarginHorizontal = (width - progressSize) / 2;
        int progressMarginTop = Dimens.scaleRounded(height - progressSize, 0.4f);

        Layouts.setSizeAndMargins(progressView, progressSize, progressSize,
                progressMarginHorizontal, progressMarginTop);
        // The stroke scales with width as well: 1080 times 0.012 rounds to 13 px.
        int progressWidth = Dimens.scaleRounded(width, 0.012f);
        ArcShape shape = (ArcShape) progressView.shape;
        shape.setStrokeWidth(progressWidth);

        // Children get their sizes before the frame measures them, so this same pass already uses
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs once after showList: with the adapter attached, this layout has created the visible
        // rows that animateItemsOut collects, and resetting to NONE keeps later layouts from
        // repeating it.
        switch (animState) {
            case ANIMATION_STATE_LIST_ANIMATE_START:
                animateItemsOut();
                animState = ANIMATION_STATE_NONE;
                break;
        }
    }

    public void setTitleStringId(int titleStringId) {
        this.titleResId = titleStringId;
        if (titleResId != -1) {
            navBar.setTitle(getResources().getString(titleResId));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears the data set.
        apps.clear();
        // The cleared list is also the adapter's list, so the adapter must be told the data
        // changed.
        adapter.notifyDataSetChanged();
    }

    public void updateTitle() {
        Resources res = getResources();
        if (titleResId != -1) {
            navBar.setTitle(res.getString(titleResId));
        }
    }

    private void applyStyle() {
        Resources res = getResources();
        setBackgroundColor(res.getColor(R.color.white));
        // A transparent selector removes the default press highlight on rows.
        listView.setSelector(new ColorDrawable(0));
        navBar.setBackgroundColor(res.getColor(R.color.home_deep_blue));
        listView.setDivider(null);
        // Update progress view
        progressView.setProgress(0f);
        final int progressViewColor = res.getColor(R.color.storage_page_media);
        ArcShape arcShape = progressView.shape;
        arcShape.setStrokeColor(progressViewColor);
        arcShape.setStrokeCap(Paint.Cap.ROUND);
        arcShape.setUseCenter(false);
    }

    public void setTopBackListener(OnClickListener onClickListener) {
        navBar.setLeftButtonListener(onClickListener);
    }

    public void setOnCompleteRunnable(Runnable runnable) {
        this.onComplete = runnable;
    }

    /**
     * Hides the views again so the page can be shown anew.
     */
    public void reset() {
        // Loading is not restarted here; loadApps must be called again before the list reappears.
        hideViews();
    }

    public void loadApps() {
        // stopped is cleared before the task starts, so an earlier stop() does not end this load
        // at once.
        animateIn();

        stopped = false;
        // Loads the list data set.
        new LoadAppsTask(this).execute();
    }

    /**
     * Called when the progress-view transition ends. If loading already finished the list is shown
     * now; otherwise the state records that onLoadDone must show it, and other states stay
     * unchanged.
     */
    final void onEnterAnimationEnd() {
        switch (animState) {
            case ANIMATION_STATE_BOTH_RUNNING:
                animState = ANIMATION_STATE_ENTER_DONE;
                break;

            case ANIMATION_STATE_LOAD_DONE:
                showList();
                animState = ANIMATION_STATE_LIST_ANIMATE_START;
                break;
        }
    }

    /**
     * Load-side counterpart of onEnterAnimationEnd; whichever of the two runs second calls
     * showList, and unhandled states do nothing.
     */
    final void onLoadDone() {
        switch (animState) {
            case ANIMATION_STATE_BOTH_RUNNING:
                animState = ANIMATION_STATE_LOAD_DONE;
                break;

            case ANIMATION_STATE_ENTER_DONE:
                showList();
                animState = ANIMATION_STATE_LIST_ANIMATE_START;
                break;
        }
    }

    private void animateIn() {
        final SectorProgressView cp = progressView;

        // Runs the progress-view transition and then the nav-bar transition in sequence. The first
        // one's start reveals the bar, calls beginLoading and enters BOTH_RUNNING, and its end
        // drives the state machine; the second one's start makes the progress view visible.
        Transition enter = AnimationSet2.sequence(
                new Transition[]{
                        AnimatorSet.createFor(2, cp)
                                .setOrder(400)
                                .setTarget(-getHeight() / 2)
                                .addListener2(new TransitionListener() {
                                    @Override
                                    public void onStart(Transition anim) {
                                        ViewTransformHelper.setVisibility(navBar, View.VISIBLE);
                                        cp.beginLoading();
                                        animState = ANIMATION_STATE_BOTH_RUNNING;
                                    }

                                    @Override
                                    public void onEnd(Transition anim, boolean canceled) {
                                        onEnterAnimationEnd();
                                    }
                                }),
                        AnimatorSet.createFor(2, navBar)
                                .setStride(120)
                                .setTarget(-navBar.getHeight())
                                .addListener2(new TransitionListener() {
                                    @Override
                                    public void onStart(Transition anim) {
                                        ViewTransformHelper.setVisibility(cp, View.VISIBLE);
                                    }
                                }),
                }).setStride(200).setInterpolator(DpUtils.decelerate());

        enter.start();
    }

    private void animateItemsOut() {

        Transition leave = AnimatorSet.createFor(2, progressView)
                .setFallback(-getHeight() / 2)
                .setOrder(400)
                .setInterpolator(DpUtils.accelerate());

        // Example: visible positions 10 to 17 give a total of 8, and child i is the row at
        // position 10 plus i, since ListView holds children only for visible rows.
        final int firstPosition = listView.getFirstVisiblePosition();
        final int lastPosition = listView.getLastVisiblePosition();
        int total = lastPosition - firstPosition + 1;

        // With an empty list the last visible position is -1, the total is 0, and neither the rows
        // nor the progress view are animated.
        if (total > 0) {
            Object[] views = new Object[total];
            for (int i = 0; i < total; i++) {
                views[i] = listView.getChildAt(i);
            }

            AnimatorSet itemAnimator = AnimatorSet.createFor(2)
                    .setTarget(listView.getHeight())
                    .setFallback(0)
                    .setOrder(667)
                    .setInterpolator(DpUtils.decelerate(8.0f));

            // One item transition is bound to each visible row, staggered by 30.
            Transition staggered = AnimationSet2.staggered(30, itemAnimator).bindArgs(views);

            // The progress view's leave transition runs together with the row transitions.
            AnimationSet2.together(new Transition[]{leave, staggered}).start();
        }
    }

    public void stop() {
        // LoadAppsTask checks this flag before each package; it stops early but still calls
        // onComplete and onLoadDone.
        stopped = true;
    }

    private void showList() {
        // Attaching the adapter and then handing it the list also refreshes the rows through
        // notifyDataSetChanged.
        listView.setAdapter(adapter);
        adapter.setApps(apps);
    }

    public void setLeftButtonListener(OnClickListener onClickListener) {
        navBar.setLeftButtonListener(onClickListener);
    }
}
