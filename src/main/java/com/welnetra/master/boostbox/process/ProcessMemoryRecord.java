/*
 * Builds up memory and oom_adj figures for one package across its app processes and services.
 * Every read or ingest call passes a pid to addPid. addPid stores each pid once, together with its
 * PSS and oom_adj, and updates the total, the background sum and the lowest adj. Service calls
 * also set isService.
 */
package com.welnetra.master.boostbox.process;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;

import com.welnetra.master.base.report.ProcessInfo;

import java.util.ArrayList;

/**
 * 记录进程内存占用信息
 */
public class ProcessMemoryRecord extends ProcessRecord {
	/** 该包名下所有进程在当前内存中占用量，以字节单位 */
	public long totalMemory;
	/** 该包名下所有后台但是可关闭的进程在当前内存中占用量，以字节单位 */
	public long backgroundMemory;
	/** 该包名下所有进程的id */
	public ArrayList<Integer> pids = new ArrayList<Integer>();
	/** 该包名下所有进程的优先级 */
	public ArrayList<Integer> oomScores = new ArrayList<Integer>();
	/** 该包名下所有进程的内存占用量，和 pids/oomScores 顺序保持一致 */
	public ArrayList<Long> memories = new ArrayList<Long>();
	/** 已启动或重启中的服务数量 */
	public int restartCount;
	/** 该包名下所有进程中优先级最高的那个（OOM值最小） */
	public int bestOomAdj = Integer.MAX_VALUE;
	/** 该包名下是否有服务进程存在 */
	public boolean isService;

	@Override
	public ProcessRecord ingestAppProcess(RunningAppProcessInfo process) {
		addPid(process.pid);
		return this;
	}

	@Override
	public ProcessRecord ingestService(RunningServiceInfo service) {
		isService = true;
		addPid(service.pid);
		return this;
	}

	@Override
	public ProcessRecord readAppProcess(RunningAppProcessInfo process) {
		super.readAppProcess(process);
		addPid(process.pid);
		return this;
	}

	@Override
	public ProcessRecord readService(RunningServiceInfo service) {
		super.readService(service);
		isService = true;
		addPid(service.pid);
		// Only readService counts restarts, so a service merged in through ingestService does not
		// raise restartCount.
		if(service.started || service.restarting != 0L) {
			restartCount++;
		}
		return this;
	}

	private boolean hasPid(int pid) {
		return pids.contains(pid);
	}

	private void addPid(int pid) {
		// Example: pid 100 with 20 MB at adj 0 and pid 101 with 30 MB at adj 9 give totalMemory 50
		// MB, backgroundMemory 30 MB and bestOomAdj 0. A pid seen again is ignored.
		if(!hasPid(pid)) {
			pids.add(pid);

			long mem = ProcessInfo.getProcessPss(pid);
			memories.add(mem);
			totalMemory += mem;

			int oomScore = ProcessInfo.getOomAdj(pid);
			oomScores.add(oomScore);
			// oom_adj >= 5 视为后台进程
			if(oomScore >= 5) {
				backgroundMemory += mem;
			}
			if(oomScore < bestOomAdj) bestOomAdj = oomScore;
		}
	}
}
