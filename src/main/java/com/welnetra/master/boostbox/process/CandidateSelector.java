package com.welnetra.master.boostbox.process;

import java.util.List;

/**
 * 选出一个待清除的进程列表，通过该列表清除进程以释放出指定的内存
 */
public interface CandidateSelector {
	/**
	 * 选择需要回收的进程
	 * @param pack 当前运行的包名
	 * @param require 需要回收的内存大小，单位字节
	 */
	public List<ProcessMemoryRecord> selectCandidates(String pack, long require);
}
