/*
 * Walks the running services that the collector loads and caches. It reports each service's
 * package and host process name and feeds it to a ProcessRecord through readService or
 * ingestService.
 */
package com.welnetra.master.boostbox.process;

import android.app.ActivityManager.RunningServiceInfo;

class ServiceIterator extends ProcessIterator<ProcessRecord,RunningServiceInfo> {
	final RunningProcessCollector collector2;

	public ServiceIterator(RunningProcessCollector collector) {
		super(collector);
		this.collector2 = collector;
		// 先取出所有正在运行的服务
		collector2.loadServices();
		if(collector2.services != null) {
			iterator = collector2.services.iterator();
		}
	}

	@Override
	public String getProcessName() {
		return current.process;
	}

	@Override
	public String getPackageName() {
		// The package comes from the service's component name, not from its process.
		return current.service.getPackageName();
	}

	@Override
	public void mergeInto(ProcessRecord r) {
		r.ingestService(current);
	}

	@Override
	public void readFrom(ProcessRecord r) {
		r.readService(current);
	}
}
