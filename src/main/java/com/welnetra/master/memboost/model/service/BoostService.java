/*
 * Runs on the daemon side and holds one job at a time in current: either a ScanJob whose events
 * are forwarded to the client, or a BoostJob whose end is only tracked. Package list requests skip
 * the jobs and are posted to the main thread as PackageTask runs. Each listener detaches itself
 * and clears current when its job reports event 2 or 3, which frees the slot.
 */
package com.welnetra.master.memboost.model.service;

import android.os.Bundle;

import com.welnetra.base.MainThread;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.memboost.model.RunningAppInfoParcelable;
import com.welnetra.master.memboost.model.boost.BoostJob;
import com.welnetra.master.memboost.model.boost.JobBase;
import com.welnetra.master.memboost.model.boost.ScanJob;

import java.util.ArrayList;

public class BoostService extends DaemonModule {

	JobBase current;
	
	private final ObjectListener processListener = new ObjectListener() {
		@Override
		public void onEvent(Object sender, int event, PooledIntMap args) {
			switch (event) {
			// Forwards a found process with its name and running total, using an empty name and 0
			// when keys are absent.
			case 1:
				Bundle bundle = new Bundle();
				bundle.putString(BoostClient.KEY_PKG, args.getOrDefault(1, ""));
				bundle.putLong(BoostClient.KEY_TOTAL_MEMORY, args.getOrDefault(2, 0L));
				sendMessage(BoostClient.PROCESS_FOUND, bundle);
				break;
			case 2:
				current.getDispatcher().removeListener(this);
				current = null;
				bundle = new Bundle();
				bundle.putParcelableArrayList(BoostClient.KEY_RESULT_LIST,
						(ArrayList<RunningAppInfoParcelable>)args.getOrDefault(3, null));
				sendMessage(BoostClient.SCAN_FINISHED, bundle);
				break;
			case 3:
				current.getDispatcher().removeListener(this);
				current = null;
				sendMessage(BoostClient.SCAN_CANCELLED);
				break;
			}
		}
	};
	
	private final ObjectListener packageListener = new ObjectListener() {
		@Override
		public void onEvent(Object sender, int event, PooledIntMap args) {
			switch (event) {
			case 2:
			case 3:
				current.getDispatcher().removeListener(this);
				current = null;
				break;
			}
		}
	};
	
	private void startProcessMonitor() {
		current = new ScanJob();
		current.getDispatcher().addListener(processListener);
		current.start();
	}
	
	private void startPackageMonitor() {
		current = new BoostJob();
		current.getDispatcher().addListener(packageListener);
		current.start();
	}

	@Override
	protected void onMessage(int what, int arg1, Bundle bundle) {
		switch (what) {
		case 4:
		case 3:
		case 2:
		case 1:
		case 10:
		case 9:
			String pkg = bundle.getString(BoostClient.KEY_PKG);
			MainThread.post(new PackageTask(what, pkg));
			break;
			
		case BoostClient.SCAN_PROCESS:
			// A running boost is replaced by a scan; a running scan is left alone
			if (current != null) {
				if (current instanceof BoostJob) {
					// Listeners are cleared before stopping, so the old boost cannot null current
					// after the new scan is assigned.
					current.getDispatcher().clear();
					current.stop();
					current = null;
					startProcessMonitor();
				}
			} else {
				startProcessMonitor();
			}
			break;
			
		case BoostClient.BOOST_PROCESS:
			// A boost request is dropped while any job runs.
			if (current == null) {
				startPackageMonitor();
			}
			break;
			
		case BoostClient.STOP_BOOST:
			if (current != null) {
				// Only asks the job to stop; current is cleared later by its listener when the job
				// reports event 2 or 3.
				current.stop();
			}
			break;
		}
	}
    

}
