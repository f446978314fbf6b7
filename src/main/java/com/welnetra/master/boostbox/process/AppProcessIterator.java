/*
 * Walks the running app processes that the collector loads and caches. It reports each one's
 * package and process name and feeds it into a ProcessRecord, either as the record's first entry
 * or merged into an existing one.
 */
package com.welnetra.master.boostbox.process;

import android.app.ActivityManager.RunningAppProcessInfo;

class AppProcessIterator extends ProcessIterator<ProcessRecord,RunningAppProcessInfo> {
	final RunningProcessCollector collector3;

	public AppProcessIterator(RunningProcessCollector collector) {
		super(collector);
		this.collector3 = collector;
		collector.loadAppProcesses();
		if(collector.appProcesses != null) {
			iterator = collector.appProcesses.iterator();
		}
	}

	@Override
	public String getProcessName() {
		return current.processName;
	}

	@Override
	public String getPackageName() {
		// The first entry of pkgList is taken as the owning package.
		return current.pkgList[0];
	}

	@Override
	public void mergeInto(ProcessRecord r) {
		r.ingestAppProcess(current);
	}

	@Override
	public void readFrom(ProcessRecord r) {
		r.readAppProcess(current);
	}
}
