/*
 * Applies one add or remove of a package to one of three list models, chosen by action: 1 and 2 go
 * to IgnoreList, 3 and 4 to WhiteList, 9 and 10 to CleanWhiteList. run fetches the model from
 * InstanceCache. It then applies the change at once, or, when the model is not dirty, registers
 * callback on the model's tracker so apply runs when the tracker fires it.
 */
package com.welnetra.master.memboost.model.service;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.memboost.model.applist.CleanWhiteList;
import com.welnetra.master.memboost.model.applist.IgnoreList;
import com.welnetra.master.memboost.model.applist.WhiteList;

public class PackageTask implements Runnable {
	private final int action;
	private final String pkg;
	
	private WhiteList runningModel;
	private IgnoreList processModel;
	private CleanWhiteList packageModel;
	
	private final Subscriber callback = new Subscriber() {
		@Override
		public void onEvent() {
			apply();
		}
	};
	
	public PackageTask(int action, String pkg) {
		this.action = action;
		this.pkg = pkg;
	}
	
	@Override
	public void run() {
		switch (action) {
		case 1:
		case 2:
			applyProcess();
			break;
		case 3:
		case 4:
			applyRunning();
			break;
		case 9:
		case 10:
			applyPackage();
			break;
		default:
			// Any other action code fails the state check.
			Asserts.checkState(false);
			break;
		}
	}
	
	/**
	 * Relies on run having already set the matching model field, whether it is called directly or
	 * through callback.
	 */
	final void apply() {
		switch (action) {
		case 1:
			processModel.addIgnored(pkg);
			break;
		case 2:
			processModel.removeIgnored(pkg);
			break;
		case 3:
			runningModel.addWhite(pkg);
			break;
		case 4:
			runningModel.removeWhite(pkg);
			break;
		case 9:
            Logger.debug("CLM", "add from data modifier: " + pkg);
			packageModel.addApp(pkg);
			break;
		case 10:
			packageModel.removeApp(pkg);
			break;
		default:
			Asserts.checkState(false);
			break;
		}
	}
	
	private void applyProcess() {
		if (processModel == null) {
			processModel = InstanceCache.getInstance(IgnoreList.class);
		}
		if (!processModel.isDirty()) {
			processModel.getTracker().addItem(callback);
		} else {
			apply();
		}
	}
	
	private void applyRunning() {
		if (runningModel == null) {
			runningModel = InstanceCache.getInstance(WhiteList.class);
		}
		if (!runningModel.isDirty()) {
			runningModel.getTracker().addItem(callback);
		} else {
			apply();
		}
	}
	
	private void applyPackage() {
		if (packageModel == null) {
			packageModel = InstanceCache.getInstance(CleanWhiteList.class);
		}
		if (!packageModel.isDirty()) {
			packageModel.getTracker().addItem(callback);
		} else {
			apply();
		}
	}
}
