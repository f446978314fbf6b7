package com.welnetra.master.main;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.base.app.ActivityBase;
import com.welnetra.base.app.ActivityDelegate;
import com.welnetra.base.app.ActivityLifecycle;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.guide.GuideListener;
import com.welnetra.master.ui.guide.GuideView;
import com.welnetra.master.ui.page.SceneViewBase;

/**
 * Launcher activity. All pages of the app are scenes on one stack (MainRootView). The extras
 * "entry_id" (a scene id) and "entry_from" (what FloatWidgetHandler does when that scene is left)
 * open a page directly; without them the home page (1) opens.
 */
public class MainActivity extends ActivityBase {

    @Override
    protected ActivityDelegate createDelegate() {
        return new MainActivityDelegate(this);
    }

    /**
     * Opens the given scene, from any context. Leaving that scene goes to the home page.
     */
    public static void start(Context context, int scene) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("entry_from", 1);
        intent.putExtra("entry_id", scene);
        context.startActivity(intent);
    }

    static class MainActivityDelegate extends ActivityDelegate implements GuideListener {

        final ActivityBase activity;
        MainRootView rootView;
        GuideView guideView;

        MainActivityDelegate(ActivityBase activity) {
            super(activity, MainProcess.class);
            this.activity = activity;
        }

        @Override
        protected void onReplace(ActivityLifecycle replaced) {
            super.onReplace(replaced);
            Statistics.start(activity);

            // Scene views are built with this context, so it is set before the first view.
            InstanceCache.getInstance(SceneFactory.class).init2(activity);
            rootView = new MainRootView(activity);
            activity.setContentView(rootView);

            // The first-run guide stays until the consent choice has been stored once.
            if (!Prefs.prefs("QuickSettings").contains("setting_anonymous_statistics")) {
                guideView = new GuideView(activity, this);
                rootView.addView(guideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }

            enter(activity.getIntent());
        }

        @Override
        protected void handleNewIntent(Intent intent) {
            activity.setIntent(intent);
            enter(intent);
            super.handleNewIntent(intent);
        }

        /**
         * Pushes the requested scene, or the home page when none is requested and the stack is
         * empty. Scene 119 gets the intent under key 50, from which it reads its category.
         */
        private void enter(Intent intent) {
            int entryId = intent.getIntExtra("entry_id", -1);
            int entryFrom = intent.getIntExtra("entry_from", -1);

            FloatWidgetHandler floatWidgetHandler = InstanceCache.getInstance(FloatWidgetHandler.class);
            floatWidgetHandler.setPending(entryId, entryId == -1 ? -1 : entryFrom);
            floatWidgetHandler.attach(activity, rootView);
            floatWidgetHandler.reportEnterMain();

            SceneFactory sceneFactory = InstanceCache.getInstance(SceneFactory.class);
            if (entryId == -1) {
                if (rootView.getDepth() == 0) {
                    sceneFactory.navigateTo(1);
                }
            } else if (entryId == 119) {
                sceneFactory.navigateTo(119, PooledIntMap.of(50, intent));
            } else {
                sceneFactory.navigateTo(entryId);
            }
        }

        @Override
        protected void onResume() {
            View view = rootView.getCurrentView();
            if (view instanceof SceneViewBase) {
                ((SceneViewBase) view).onShow();
            }
        }

        @Override
        protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
            View view = rootView.getCurrentView();
            if (view instanceof SceneViewBase) {
                ((SceneViewBase) view).onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Back first lets a pending float widget request run, then pops one scene. With nothing
         * left to pop, the activity handles it and closes.
         */
        @Override
        protected boolean handleKeyDown(int keyCode, KeyEvent event) {
            // The guide covers the scenes and answers back itself.
            if (guideView != null) {
                return guideView.dispatchKeyEventPreIme(event);
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && rootView != null) {
                if (InstanceCache.getInstance(FloatWidgetHandler.class).performPending() || rootView.handleBack()) {
                    return true;
                }
            }
            return super.handleKeyDown(keyCode, event);
        }

        @Override
        protected void onDestroy() {
            Statistics.stop(activity);
            super.onDestroy();
        }

        @Override
        public void onAgree() {
            rootView.removeView(guideView);
            guideView = null;
        }

        @Override
        public void onBack() {
            activity.finish();
        }
    }
}
