/*
 * Hosts a FacebookSharePage that starts loading its share URL at construction and pops the current
 * scene once sharing completes. onHiding hands the String at key 1 of the extras to the page as
 * its share link, and shows the page's loading state when isPush is false.
 */
package com.welnetra.master.ui.page;

import android.content.Context;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.share.facebook.FacebookSharePage;
import com.welnetra.master.share.facebook.ShareCallback;

public class FacebookShareSceneLayout extends SceneViewBase {
	
	private FacebookSharePage sharePage;
	
	public FacebookShareSceneLayout(Context context) {
		super(context);

		setupSharePage(context);
	}
	
	private void setupSharePage(Context context) {
		sharePage = new FacebookSharePage(getContext());
		addView(sharePage);
		sharePage.setSharedListener(new ShareCallback() {
            @Override
            public void onShared() {
                InstanceCache.getInstance(SceneFactory.class).pop();
            }
        });

		sharePage.loadShareUrl();
	}

	@Override
	public void onHiding(boolean isPush, PooledIntMap extra) {
		if(extra != null) {
			// The value at key 1 must be a String or null; any other type throws
			// ClassCastException.
			String shareUrl = (String) extra.get(1);
			sharePage.setShareLink(shareUrl);
		}
		if(isPush == false) {
			sharePage.showLoading();
		}
	}

}
