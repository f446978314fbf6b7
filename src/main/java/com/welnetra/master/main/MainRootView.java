package com.welnetra.master.main;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.main.controller.SceneFactory;

/**
 * Content view of the main activity. It hosts the scene stack (a MainBackLayout driven by the
 * SceneFactory) and reports what the stack holds.
 */
public class MainRootView extends FrameLayout {

    private final MainBackLayout backLayout;

    public MainRootView(Context context) {
        super(context);
        backLayout = new MainBackLayout(this, context);
        backLayout.setScene(InstanceCache.getInstance(SceneFactory.class));
        addView(backLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getDepth() {
        return backLayout.getDepth();
    }

    /**
     * The scene id on top of the stack, -1 when it is empty.
     */
    public int getCurrentPosition() {
        return backLayout.getCurrentPosition();
    }

    public View getCurrentView() {
        return backLayout.getCurrentView();
    }

    /**
     * Pops one scene. Returns false when there is nothing left to go back to.
     */
    boolean handleBack() {
        return backLayout.handleBack();
    }
}
