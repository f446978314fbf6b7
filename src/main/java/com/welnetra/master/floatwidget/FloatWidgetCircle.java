/*
 * Small floating circle that shows RAM usage as a ring, an icon and a percentage. On construction
 * it registers with the float widget model, and it refreshes when the model sends the matching
 * event. Once scheduled, a main-thread task repeats the refresh every minute. A three-value state
 * ties layout, the entry animation and the refresh timer together: the first layout, and the first
 * layout after pauseRefresh, plays the entry animation and marks the widget started. A tap expands
 * the widget through the model, a long press starts one-tap boost, and both record statistics.
 */
package com.welnetra.master.floatwidget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.floatwidget.model.FloatWidgetModel;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

/**
 * circle widget.
 */
public class FloatWidgetCircle extends FrameLayoutCompat {

    /**
     * NONE means not yet laid out; STARTED means the entry animation has begun; PAUSE means
     * pauseRefresh has removed the timer.
     */
    final private static int STATE_NONE = 1;
    final private static int STATE_STARTED = 2;
    final private static int STATE_PAUSE = 3;

    CircleProgressView ringView;
    ProImageView icon;
    TextView percentText;
    private int state = STATE_NONE;
    private Context context;
    private static final int REFRESH_INTERVAL_MILLIS = 60000;
    public FloatWidgetCircle(Context context) {
        super(context);
        this.context = context;
        initViews(context);
        setupListeners();
        InstanceCache.getInstance(FloatWidgetModel.class).getObservers().addListener(messageListener);

    }

    private void initViews(Context context) {
        final int color = getResources().getColor(R.color.white);
        ringView = new CircleProgressView(this, context);
        ringView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        // Starts at 99 to match the initial "99" text until the first refresh.
        ringView.setProgress(99);

        icon = new ProImageView(context);
        icon.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        final ResourceDelegate res = InstanceCache.getInstance(ThemeSingleton.class);
        icon.setImageDrawable(((VectorDrawable)res.getDrawable(1548680887)).setTintColor(color));

        percentText = new TextView(context);
        percentText.setTextColor(0xd8ffffff);
        percentText.setText("99");
        percentText.setSingleLine();
        percentText.setGravity(Gravity.CENTER);
        percentText.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        // The percentage stays hidden until the second entry transition updates.
        ViewTransformHelper.setVisibility(percentText, View.INVISIBLE);

        addView(ringView);
        addView(icon);
        addView(percentText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All sizes scale from a fixed 32 dp base, whatever the measure specs say. At 2 px per dp
        // the base is 64 px, the ring about 61 px plus 2, the icon circle about 54 px with margins
        // of 5, and the text size about 27 px.
        final int size = Dimens.dpToPx(32.0F);
        final int ringSize = Dimens.scaleRounded(size, 0.96F);
        final int cicleSize = Dimens.scaleRounded(size, 0.84F);
        final int fontSize = Dimens.scaleRounded(size, 0.42F);
        final int ringMargin = (size-ringSize)/2;
        final int iconMargin = (size-cicleSize)/2;
        Layouts.setSizeAndMargins(ringView, ringSize+2, ringSize+2, new int[] { ringMargin, ringMargin, ringMargin, ringMargin });
        Layouts.setSizeAndMargins(icon, cicleSize, cicleSize, new int[] { iconMargin, iconMargin, iconMargin, iconMargin });
        Layouts.setTextSizeAndMargins(percentText, fontSize, cicleSize, cicleSize, new int[] { iconMargin, iconMargin, iconMargin, iconMargin });
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only NONE and PAUSE start the animation, so relayouts while STARTED do not replay it.
        switch (state) {
            case STATE_NONE:
            case STATE_PAUSE:
                startEntryAnimation();
                state = STATE_STARTED;
                break;
        }
    }

    private void startEntryAnimation() {
        // Both transitions run together. The first shows the icon and hides the percentage and
        // ring progress when it starts. Once the second one updates, the percentage and ring
        // progress replace the icon.
        AnimationSet2.together(new Transition[] {
            AnimatorSet.createFor(11, new Object[] { ringView, icon })
                    .setTarget(0).setFallback(90).setFrom(DpUtils.decelerate(2.0F)).addListener2(new TransitionListener() {
                @Override
                public void onStart(Transition transition) {
                    ViewTransformHelper.setVisibility(icon, View.VISIBLE);
                    ViewTransformHelper.setVisibility(percentText, View.INVISIBLE);
                    ringView.setShowProgress(false);
                }
            }),
            AnimatorSet.createFor(11, new Object[] { ringView, percentText })
                    .setTarget(-90).setFallback(0).setFrom(DpUtils.accelerate(2.0F)).addListener2(new TransitionListener() {
                @Override
                public void onUpdate(Transition transition) {
                    ViewTransformHelper.setVisibility(icon, View.INVISIBLE);
                    ViewTransformHelper.setVisibility(percentText, View.VISIBLE);
                    ringView.setShowProgress(true);
                }
            })
        }).setStride(500).setOrder(500).setSpeed(-1).start();
    }

    private void setupListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Statistics.trackEvent("FloatWidget.Click");
                logSessionStart();
                // Records the tap time as the last interaction in the float_widget preferences.
                Prefs.putLongIn("float_widget", "float_widget_last_interactive", System.currentTimeMillis());

                InstanceCache.getInstance(FloatWidgetModel.class).notifyExpanded();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Statistics.trackEvent("FloatWidget.LongPress");
                logSessionStart();
                FloatWidgetHelper.startOneTapBoost();

                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    /*Reads the current RAM usage and shows it.
    */
    public void refresh() {
        final int percent = FloatWidgetHelper.getRamUsagePercent();
        setPercent(percent);
    }

    public void setPercent(int percent) {
        // The text color and the ring color both turn urgent at 85 percent; the ring clamps 100 to
        // 99 while the text shows the raw value.
        final int color = getResources().getColor(percent>=85 ? R.color.float_widget_circle_urgent : R.color.white);
        percentText.setTextColor(color);
        percentText.setText("" + percent);
        ringView.setProgress(percent);
        // Sent on every refresh, including each timer tick and each model event.
        Statistics.trackEvent("FloatWidget.RefreshRAM");
    }

    /*Stops the periodic refresh.
    */
    public void pauseRefresh() {
        // Only a STARTED widget removes the timer and moves to PAUSE, so the next layout replays
        // the entry animation.
        switch (state) {
            case STATE_STARTED:
                MainThread.removeCallbacks(refreshTask);
                state = STATE_PAUSE;
                break;
        }
    }

    /*Posts the periodic refresh.
    */
    public void scheduleRefresh() {
        // Posts the first tick only in NONE or PAUSE; while STARTED, the call posts nothing.
        switch (state) {
            case STATE_NONE:
            case STATE_PAUSE:
                MainThread.postDelayed(refreshTask, REFRESH_INTERVAL_MILLIS);
                break;
        }
    }

    /**
     * Each run refreshes and then re-posts itself 60 seconds later, so the loop continues until
     * pauseRefresh removes it.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            MainThread.postDelayed(refreshTask, REFRESH_INTERVAL_MILLIS);
        }
    };

    final void logSessionStart() {
        Statistics.trackEvent("main.info", "session.on.start", "FloatWidget");
        Statistics.trackPageViews();
    }

    private ObjectListener messageListener = new ObjectListener() {
        @Override
        public void onEvent(Object sender, int eventId, PooledIntMap args) {
            switch (eventId) {
                // Event 2 from the model triggers an immediate refresh; all other events are
                // ignored.
                case 2:
                    refresh();
                    break;
            }
        }
    };
}
