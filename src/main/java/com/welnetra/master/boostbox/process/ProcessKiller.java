/*
 * Frees memory by asking a CandidateSelector for packages and killing their background processes.
 * Selection runs on the calling thread. The kills run in a task posted to the main thread, which
 * then passes the freed amount to the callback.
 */
package com.welnetra.master.boostbox.process;

import android.app.ActivityManager;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.MainThread;
import com.welnetra.base.event.Callback;

import java.util.List;

public class ProcessKiller {
	private CandidateSelector candidateSelector;

	/**
	 * @param candidateSelector 进程选择器
	 */
	public ProcessKiller(CandidateSelector candidateSelector) {
		this.candidateSelector = candidateSelector;
		Asserts.checkState(this.candidateSelector != null);
	}

	/**
	 * 通过候选进程选择器选择后台进程，并执行清除
	 * @param pack 当前运行的包名
	 * @param require 需要回收的内存大小，单位字节
	 */
	public void freeMemory(String pack, long require, final Callback<Long> action) {
		final List<ProcessMemoryRecord> records = candidateSelector.selectCandidates(pack, require);
		// null means enough memory is already available, so the callback gets 0 at once and
		// nothing is posted.
		if(records == null) {
			action.accept(0L);
			return;
		}

		MainThread.post(new Runnable() {
			@Override public void run() {
				long memoryFreed = killProcesses(records);
				action.accept(memoryFreed);
			}
		});
	}

	final long killProcesses(List<ProcessMemoryRecord> records) {
		long totalMemoryFreed = 0L;
		ActivityManager am = AppContext.getActivityManager();
		for(ProcessMemoryRecord r : records) {
			am.killBackgroundProcesses(r.getPackageName());
			// The total adds up each record's background memory measured at collection time; it is
			// an estimate, not a reading taken after the kill.
			totalMemoryFreed += r.backgroundMemory;
		}
		return totalMemoryFreed;
	}
}
