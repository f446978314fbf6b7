/*
 * Shows the cache white list through a WhiteListPage and keeps the kept-apps set in step with
 * BoostClient whenever the user adds or removes an entry. A state counter coordinates two events
 * that can arrive in either order: the CleanWhiteList tracker firing and onHiding. Whichever of
 * the two arrives second triggers loadApps. onPrepareShow stops the list and resets the counter to
 * 0, so the next onShowing starts a new round.
 */
package com.welnetra.master.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.memboost.model.service.BoostClient;
import com.welnetra.master.memboost.model.applist.CleanWhiteList;
import com.welnetra.master.memboost.model.applist.CleanWhiteListData;
import com.welnetra.master.model.AppItem;

import java.util.HashSet;

import mobi.dlclean.boost.R;

public class CacheWhiteListPage extends SceneViewBase {
    private CleanWhiteList cacheModel;
    /**
     * Null until loadApps first runs, and the store methods dereference it, so they must not be
     * called before data is loaded. Entries are added and removed by AppItem label, and
     * containsPackage looks up the given string.
     */
    HashSet<String> keptApps;
    /**
     * Applies each change twice, once to the local set and once to the BoostClient instance, so
     * the two stay in step.
     */
    private WhiteListStore listener = new WhiteListStore() {
        @Override
        public void removeApp(AppItem info) {
            keptApps.remove(info.getLabel());
            InstanceCache.getInstance(BoostClient.class).removePackage(info.getLabel());
        }

        @Override
        public boolean containsPackage(String packageName) {
            return keptApps.contains(packageName);
        }

        @Override
        public void addApp(AppItem info) {
            keptApps.add(info.getLabel());
            InstanceCache.getInstance(BoostClient.class).addPackage(info.getLabel());
        }
    };

    private WhiteListPage whiteListView;


	public CacheWhiteListPage(Context context) {
		super(context);
		whiteListView = new WhiteListPage(context, listener);
		whiteListView.setTitleStringId(R.string.cache_white_list);
		whiteListView.setLeftButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InstanceCache.getInstance(SceneFactory.class).pop();
			}
		});
		addView(whiteListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT));
		
        cacheModel = InstanceCache.getInstance(CleanWhiteList.class);
	}

    /**
     * 0 idle, 1 waiting for both events, 3 onHiding came first, 4 data came first.
     */
    int state = 0;

	private void resetState() {
        whiteListView.stop();
        state = 0;
	}

    /**
     * Makes sure the callback is subscribed to the tracker only once; later rounds call startLoad
     * instead.
     */
    private boolean loaded = false;

    @Override
    public void onShowing(boolean isPush, PooledIntMap extra) {
        whiteListView.reset();
        switch (state) {
            case 0:
                state = 1;
                if (loaded) {
                    cacheModel.startLoad();
                } else {
                    // On the first show this only subscribes and does not call startLoad.
                    cacheModel.getTracker().addItem(callback);
                    loaded = true;
                }
                break;
        }
    }

    private Subscriber callback = new Subscriber() {
        @Override
        public void onEvent() {
            // Example: onShowing sets 1, the data event sets 4, and onHiding then loads; or
            // onShowing sets 1, onHiding sets 3, and the data event then loads. An event in state
            // 0 is ignored.
            switch (state) {
                case 1:
                    state = 4;
                    break;
                case 3:
                    loadApps();
                    break;
            }
        }
    };

    @Override
    public void onHiding(boolean isPush, PooledIntMap extra) {
        switch (state) {
            case 1:
                state = 3;
                break;
            case 4:
                loadApps();
                break;
        }
    }

	final void loadApps() {
		// The cast assumes the model holds CleanWhiteListData; any other type throws
		// ClassCastException.
		CleanWhiteListData data = (CleanWhiteListData) cacheModel.getData();
        keptApps = data.apps();
        whiteListView.loadApps();
	}

    @Override
    public void onPrepareShow(boolean isPush, PooledIntMap extra) {
        // Runs before each show so onShowing always finds state 0 and starts a new load round.
        resetState();
    }

}
