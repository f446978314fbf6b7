/*
 * Refreshes the owning page's presenter when the scene prepares to show; preparing to hide does
 * nothing.
 */
package com.welnetra.master.mainpage;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.ui.view.scene.SceneTransition;

class MainPageSceneListener extends SceneTransition {
	private MainPage page;

	public MainPageSceneListener(MainPage page) {
		this.page = page;
	}

	@Override
	protected void onPrepare(boolean _showing, PooledIntMap _paddingValues) {
		if (_showing) {
			page.refreshPresenter();
		}
	}
}
