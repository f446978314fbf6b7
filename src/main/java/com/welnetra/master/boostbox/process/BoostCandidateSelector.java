/*
 * Picks which running packages to kill so that available memory rises above the low-memory
 * threshold plus the requested amount. It collects one ProcessMemoryRecord per package and sorts
 * them by priority. It then takes non-whitelisted service packages that have background memory
 * until the shortfall is covered. If that is not enough, it re-sorts the rest by memory freed per
 * restart and adds every background package that has background memory. It returns null when no
 * memory needs freeing.
 */
package com.welnetra.master.boostbox.process;

import com.welnetra.base.AppContext;
import com.welnetra.master.base.report.ProcessInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BoostCandidateSelector implements CandidateSelector {

	private RunningProcessCollector<ProcessMemoryRecord> mCollector;

	/**
	 * Packages never chosen: this app itself, two system process names and several browsers. The
	 * package passed in as pack is excluded separately.
	 */
	private HashSet<String>	mWhiteList = new HashSet<String>();
	private long mLowMemoryThreshold;

	public BoostCandidateSelector() {
		// 不清理的包名白名单
		mWhiteList.add(AppContext.getAppContext().getPackageName());
		mWhiteList.add("android.process.acore"); // Android联系人进程
		mWhiteList.add("android.process.media");
		mWhiteList.add("com.android.browser"); // Android 系统自带浏览器
		mWhiteList.add("com.android.chrome"); // Google chrome
		mWhiteList.add("com.opera.browser"); // Opera 浏览器
		mWhiteList.add("org.mozilla.firefox");
		mWhiteList.add("org.mozilla.firefox_beta"); // Firefox
		mWhiteList.add("com.sec.android.app.sbrowser"); // Samsung stock browser
		mWhiteList.add("com.baidu.browser.apps"); // 百度浏览器
		mWhiteList.add("com.ijinshan.browser"); // 金山手机浏览器
		mWhiteList.add("com.UCMobile"); // UC 浏览器
		mWhiteList.add("com.uc.browser.hd"); // UC 浏览器 HD
		mWhiteList.add("com.tencent.mtt"); // QQ 浏览器
	}

	/**
	 * 查找需要停止的进程列表
	 * 流程：
	 * 1. 先通过系统API获得所有正在运行的 APP
	 * 2. 过滤， 只有可以关闭进程的 APP 列入候选队列。
	 * 3. 将候选 APP 列表根据内存大小、优先级进行排序得到 APP 列表
	 * @return 剩余内存足够时返回 null
	 */
	@Override
	public List<ProcessMemoryRecord> selectCandidates(String pack, long freeMemory) {
		// 计算需要释放的内存容量
		long availMem = ProcessInfo.getAvailableMemory();
		mLowMemoryThreshold = ProcessInfo.getLowMemoryThreshold();

		// 剩余内存如果够就不处理
		if(availMem <= mLowMemoryThreshold + freeMemory) {
			long need = mLowMemoryThreshold + freeMemory - availMem + 0;
			// 同步收集正在运行的进程
			mCollector = new RunningProcessCollector<ProcessMemoryRecord>(ProcessMemoryRecord.class);
			List<ProcessMemoryRecord> arr = mCollector.collect();

			// 根据优先及内存降序排列
			Collections.sort(arr, new PriorityComparator(this));
			// 当前运行的包不清理（在下面的循环中与白名单一起判断）

			// 存放最后的结果
			List<ProcessMemoryRecord> result = new ArrayList<ProcessMemoryRecord>();
			long memFreeable = 0;

			// 先查出可以结束的服务
			for(Iterator<ProcessMemoryRecord> it = arr.iterator(); it.hasNext();) {
				ProcessMemoryRecord r = it.next();
				String pname = r.getPackageName();
				boolean whitelisted = mWhiteList.contains(pname) || (pack != null && pack.equals(pname));
				// 只处理不在白名单列表中的服务进程
				if(r.isService && !whitelisted) {
					// 如果后台内存不为0才有必要处理
					if(r.backgroundMemory > 0) {
						result.add(r);
						memFreeable += r.backgroundMemory;
						// Removed from arr so the second pass cannot add it again.
						it.remove();
						// 如果此时需要的内存已经满足，不再继续优化
						if(memFreeable >= need) {
							return result;
						}
					}
				} else if(whitelisted) {
					// 白名单中的都不要后面的优化和处理
					it.remove();
				}
			}

			if(memFreeable >= need) return result;

			Collections.sort(arr, new EfficiencyComparator(this));
			for(ProcessMemoryRecord r : arr) {
				// 剩余进程中处于后台（oom_adj >= 9）且有后台内存的也加入
				if(r.bestOomAdj >= 9 && r.backgroundMemory > 0) {
					result.add(r);
					memFreeable += r.backgroundMemory;
				}
			}

			return result;
		}
		return null;
	}
}
