/*
 * Groups running app processes, then running services, into one record of type T per package, and
 * skips this app's own package. Both passes share a map from package name to record. A service
 * whose package already has a record is therefore merged into it instead of starting a new one.
 * The system lists are fetched once per collector and then cached.
 */
package com.welnetra.master.boostbox.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获得进程列表后会根据包名归类。
 */
public class RunningProcessCollector<T extends ProcessRecord> {

	private boolean cancelled;
	private Class<T> recordType;
	private CollectionListener<T> listener;

	public RunningProcessCollector(Class<T> recordType) {
		this.recordType = recordType;
		this.cancelled = false;
	}

	public List<T> collect() {
		Map<String,ProcessRecord> indexer = new HashMap<String,ProcessRecord>();
		// Example: app processes of a, a and b plus services of a and c give [a, b] from the first
		// pass and [c] from the second. Record a holds both of its processes and its service.
		List<T> result = collectFrom(new AppProcessIterator(this), indexer);
		Asserts.checkState(result != null);
		List<T> serverResult = collectFrom(new ServiceIterator(this), indexer);
		result.addAll(serverResult);
		return result;
	}

	private T newRecord() {
		T record = null;
		try {
			// Needs T to have an accessible no-argument constructor; any error goes to
			// Asserts.rethrow.
			record = recordType.newInstance();
		} catch(Exception err) {
			Asserts.rethrow(err);
		}
		return record;
	}

	private ProcessRecord addRecord(ProcessIterator it, List<T> collection) {
		T record = newRecord();
		it.readFrom(record);
		collection.add(record);
		if(listener != null) listener.onRecordAdded(record);
		return record;
	}

	private ActivityManager getActivityManager() {
		return AppContext.getActivityManager();
	}

	List<RunningAppProcessInfo> appProcesses;
	final void loadAppProcesses() {
		// Fetched only on the first call; later iterators on the same collector reuse this
		// snapshot.
		if(appProcesses == null) {
			appProcesses = getActivityManager().getRunningAppProcesses();
		}
	}

	List<RunningServiceInfo> services;
	final void loadServices() {
		if(services == null) {
			services = getActivityManager().getRunningServices(1000); // 最多取 1000 个
		}
	}


	/**
	 * 根据进程列表的包名对记录归类，并返回记录的数组用于排序
	 * @param indexer 包名到记录的索引，相同包名的进程归并到已有记录, 可参考mergeInto
	 */
	private List collectFrom(ProcessIterator it, Map indexer) {
		List records = new ArrayList();
		String selfPackage = AppContext.getAppContext().getPackageName();
		while(it.advance() && !cancelled) {
			String pname = it.getPackageName();
			// 如果是自己的应用进程，就不用处理了
			if(selfPackage.equals(pname)) {
				continue;
			}

			if(indexer != null) {
				// 如果该包名的记录已存在，就直接合并数据
				ProcessRecord merge = (ProcessRecord)indexer.get(pname);
				if(merge != null) {
					if(listener != null) {
						((CollectionListener)listener).beforeUpdate(merge);
						it.mergeInto(merge);
						((CollectionListener)listener).afterUpdate(merge);
					} else {
						it.mergeInto(merge);
					}
					continue;
				}
			}

			if(listener != null) {
				// A package the listener rejects is not indexed, so the listener is asked again
				// for each later process of that package.
				if(!listener.shouldInclude(pname, it.getProcessName())) {
					continue;
				}
			}

			addRecord(it, records);
			// Indexed after adding, so later processes of the same package, in this pass or in the
			// service pass, merge into this record.
			if(indexer != null) {
				// 记录下包名用于归并
				indexer.put(pname, records.get(records.size() - 1));
			}
		}
		return records;
	}
}
