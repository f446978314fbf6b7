/*
 * Base cursor over one kind of running-process list. Subclasses set iterator in their constructor,
 * advance moves current forward, and the abstract methods read current into a record or merge it
 * in.
 */
package com.welnetra.master.boostbox.process;

import java.util.Iterator;

/**
 * A=进程记录类型
 * Info=ActivityManager.RunningXXXXXXInfo
 *
 * 遍历进程 RunningAppProcessInfo, RunningServiceInfo 的包装类
 */
abstract class ProcessIterator<A,Info> {
	protected Iterator<Info> iterator;
	protected Info current;
	final RunningProcessCollector collector;

	ProcessIterator(RunningProcessCollector collector) {
		this.collector = collector;
	}

	public boolean advance() {
		// iterator stays null when the system returned no list, so advance is false at once.
		if(iterator != null && iterator.hasNext()) {
			current = iterator.next();
			return true;
		}
		return false;
	}

	abstract String getPackageName();
	abstract String getProcessName();
	abstract void mergeInto(A record);
	abstract void readFrom(A record);
}
