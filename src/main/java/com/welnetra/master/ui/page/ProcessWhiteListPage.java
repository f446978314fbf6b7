/*
 * Shows the process keep list through a WhiteListPage and mirrors every add or remove into
 * BoostClient's running-app list. A state counter coordinates the WhiteList tracker event and
 * onHiding, which can arrive in either order; whichever comes second calls loadWhiteList. The
 * WhiteList model is fetched afresh in each onShowing round, and onPrepareShow stops the list and
 * resets the counter to 0 before each show.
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
import com.welnetra.master.memboost.model.applist.WhiteList;
import com.welnetra.master.memboost.model.applist.WhiteListData;
import com.welnetra.master.model.AppItem;

import java.util.HashSet;

import mobi.dlclean.boost.R;

public class ProcessWhiteListPage extends SceneViewBase {
    /**
     * Each change goes both to the local set and to the BoostClient instance, and entries are
     * keyed by AppItem label.
     */
    private WhiteListStore listener = new WhiteListStore() {
        @Override
        public void removeApp(AppItem info) {
            keptProcesses.remove(info.getLabel());
            InstanceCache.getInstance(BoostClient.class).removeRunningApp(info.getLabel());
        }

        @Override
        public boolean containsPackage(String packageName) {
            return keptProcesses.contains(packageName);
        }

        @Override
        public void addApp(AppItem info) {
            keptProcesses.add(info.getLabel());
            InstanceCache.getInstance(BoostClient.class).addRunningApp(info.getLabel());
        }
    };
    /**
     * Null until loadWhiteList first runs; the store methods above dereference it, so they must
     * only be used once data is loaded.
     */
    HashSet<String> keptProcesses;
    /**
     * Assigned in onShowing, which always runs before any path that reaches loadWhiteList.
     */
    private WhiteList processModel;

    private WhiteListPage whiteListView;


	public ProcessWhiteListPage(Context context) {
		super(context);
		whiteListView = new WhiteListPage(context, listener);
		whiteListView.setTitleStringId(R.string.process_keep_list);
		whiteListView.setLeftButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InstanceCache.getInstance(SceneFactory.class).pop();
			}
		});
		addView(whiteListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT));
	}
	

	final void loadWhiteList() {
		WhiteListData data = (WhiteListData) processModel.getData();
		// The cast assumes the model holds WhiteListData; any other type throws
		// ClassCastException.
		keptProcesses = data.whiteList();
        whiteListView.loadApps();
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
     * Ensures the callback is added to the tracker only once; later rounds request a load with
     * startLoad.
     */
    private boolean loaded = false;

    @Override
	public void onShowing(boolean isPush, PooledIntMap extra) {
        whiteListView.reset();
        switch (state) {
            case 0:
                state = 1;
                processModel = InstanceCache.getInstance(WhiteList.class);
                if (loaded) {
                    processModel.startLoad();
                } else {
                    processModel.getTracker().addItem(callback);
                    loaded = true;
                }
                break;
        }
	}

    private Subscriber callback = new Subscriber() {
        @Override
        public void onEvent() {
            // Example: onShowing sets 1, onHiding sets 3, and this event then loads; if the event
            // comes first it sets 4 and onHiding loads instead.
            switch (state) {
                case 1:
                    state = 4;
                    break;
                case 3:
                    loadWhiteList();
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
                loadWhiteList();
                break;
        }
    }

    @Override
	public void onPrepareShow(boolean isPush, PooledIntMap extra) {
        // Resets to state 0 so the next onShowing starts a new round.
        resetState();
	}

}
