/*
 * Callbacks that SceneLayout makes on scene views implementing this interface, each given the
 * transition's direction and args map.
 */
package com.welnetra.ui.view.scene;

import com.welnetra.base.collection.PooledIntMap;

public interface SceneStateListener {
    void onShowing(boolean popping, PooledIntMap args);
    void onHiding(boolean popping, PooledIntMap args);

    void onPrepareShow(boolean popping, PooledIntMap args);
    void onFinishShow(boolean popping, PooledIntMap args);
}
