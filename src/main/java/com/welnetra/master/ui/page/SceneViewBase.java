/*
 * Base frame layout for scenes that gives empty default bodies for the SceneStateListener
 * callbacks and for the show, hide and activity-result hooks. Subclasses override only the
 * callbacks they use.
 */
package com.welnetra.master.ui.page;

import android.content.Context;
import android.content.Intent;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.view.scene.SceneStateListener;

public abstract class SceneViewBase extends FrameLayoutCompat implements SceneStateListener {

    public SceneViewBase(final Context context) {
        super(context);
    }

    @Override
    public void onShowing(final boolean isPush, final PooledIntMap extra) {}

    @Override
    public void onHiding(final boolean isPush, final PooledIntMap extra) {}

    @Override public void onPrepareShow(final boolean isPush, final PooledIntMap extra) {}

    @Override public void onFinishShow(final boolean isPush, final PooledIntMap extra) {}

    public void onShow() {}

    public void onHide() {}

    /**
     * Empty by default, so a scene that needs activity results must override this.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

}
