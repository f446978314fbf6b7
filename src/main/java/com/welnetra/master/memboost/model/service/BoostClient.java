/*
 * Client side of a daemon link to BoostService. Public methods send numbered requests, and
 * onMessage turns the service's replies into events on an ObjectEventSource that getStore creates
 * on first use. Package requests carry the name under KEY_PKG. Replies fire event 1 for each found
 * process, event 3 with the finished list and its total memory, and event 2 on cancel.
 */
package com.welnetra.master.memboost.model.service;

import android.os.Bundle;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.event.Pair;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.master.daemon.DaemonManager;
import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.memboost.model.RunningAppInfoParcelable;

import java.util.ArrayList;
import java.util.List;

public class BoostClient extends DaemonManager<BoostService> {
	
	/**
	 * Reply codes from the service. The request codes sent below must match the cases in
	 * BoostService.onMessage and PackageTask.
	 */
	static final int PROCESS_FOUND = 102;
	static final int SCAN_FINISHED = 103;
	static final int SCAN_CANCELLED = 104;
	static final int SCAN_PROCESS = 6;
	static final int BOOST_PROCESS = 7;
	static final int STOP_BOOST = 8;
	
	static final String KEY_PKG = "KEY_PKG";
	static final String KEY_TOTAL_MEMORY = "KEY_TOTAL_MEMORY";
	static final String KEY_RESULT_LIST = "KEY_RESULT_LIST";
	
	private ObjectEventSource store;
	
	protected BoostClient() {
		super(BoostService.class);
		// Lets Bundles from the service unparcel RunningAppInfoParcelable lists.
		setClassLoader(RunningAppInfoParcelable.class.getClassLoader());
	}
	
	public void addProcess(String pkg) {
		sendRequest(1, pkg);
	}
	
	public void removeProcess(String pkg) {
		sendRequest(2, pkg);
	}
	
	public void addRunningApp(String pkg) {
		sendRequest(3, pkg);
	}
	
	public void removeRunningApp(String pkg) {
		sendRequest(4, pkg);
	}
	
	public void addPackage(String pkg) {
		sendRequest(9, pkg);
	}
	
	public void removePackage(String pkg) {
		sendRequest(10, pkg);
	}
	
	/**
	 * type serves as both the message code and the later PackageTask action; for example,
	 * addProcess sends 1, which PackageTask maps to IgnoreList.addIgnored.
	 */
	private void sendRequest(int type, String pkg) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_PKG, pkg);
		sendMessage(type, bundle);
	}
	
	public void runPendingCallbacks() {
		sendMessage(SCAN_PROCESS);
	}
	
	public void requestStop() {
		sendMessage(STOP_BOOST);
	}
	
	/**
	 * Converts the parcelled scan result into ProcessRecords and sums their memory. A null list
	 * fails the state check and yields null.
	 */
	private Pair<List<ProcessRecord>, Long> toProcessRecords(ArrayList<RunningAppInfoParcelable> list) {
		if (list == null) {
			Asserts.checkState(false);
			return null;
		} else {
			List<ProcessRecord> records = new ArrayList<>();
			long totalMemory = 0;
			for (RunningAppInfoParcelable parcelable : list) {
				ProcessRecord record = new ProcessRecord(parcelable.getPackageName());
				record.setMemory(parcelable.getMemory());
				record.setForeground(parcelable.isKillable());
				record.setVisible(parcelable.isLocked());
				record.setPids(parcelable.getPids());
				record.setSystem(parcelable.isWhitelisted());
				// Give a small random size to processes whose memory could not be measured
				if (record.getMemory() <= 0) {
					// Math.random() * 10240 truncates to a value from 0 through 10239, so a record
					// can still end at zero.
					record.setMemory((long) (Math.random() * 10 * 1024));
				}
				totalMemory += record.getMemory();
				records.add(record);
			}
			return new Pair<List<ProcessRecord>, Long>(records, totalMemory);
		}
	}

	@Override
	protected void onMessage(int what, int arg1, final Bundle bundle) {
		switch (what) {
		case PROCESS_FOUND:
			PooledIntMap args = PooledIntMap.obtain()
						.put(1, bundle.getString(KEY_PKG))
						.put(2, bundle.getLong(KEY_TOTAL_MEMORY));
			// The pooled map is recycled right after firing, so listeners must copy what they need
			// rather than keep args.
			ObjectEventSource.fire(store, this, 1, args);
			args.recycle();
			break;
			
		case SCAN_FINISHED:
			Pair<List<ProcessRecord>, Long> result = 
				toProcessRecords(bundle.getParcelableArrayList(KEY_RESULT_LIST));
			args = PooledIntMap.obtain()
				.put(2, result.second)
				.put(3, result.first);
			ObjectEventSource.fire(store, this, 3, args);
			args.recycle();
			break;
			
		case SCAN_CANCELLED:
			ObjectEventSource.fire(store, this, 2);
			break;
		}
	}
	
	public ObjectEventSource getStore() {
		if (store == null) {
			store = new ObjectEventSource();
		}
		return store;
	}
}
