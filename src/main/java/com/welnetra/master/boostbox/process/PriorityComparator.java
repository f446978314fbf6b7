/*
 * Orders records by bestOomAdj, highest first, then by totalMemory, largest first.
 */
package com.welnetra.master.boostbox.process;

import java.util.Comparator;

/**
 * 根据进程 oom_adj 降序排序进程信息，oom_adj 相同时按内存占用降序
 */
class PriorityComparator implements Comparator {
	final BoostCandidateSelector owner;

	PriorityComparator(BoostCandidateSelector owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object object1, Object object2) {
		ProcessMemoryRecord p1 = (ProcessMemoryRecord)object1;
		ProcessMemoryRecord p2 = (ProcessMemoryRecord)object2;
		return compareByPriority(p1, p2);
	}

	public int compareByPriority(ProcessMemoryRecord p1, ProcessMemoryRecord p2) {
		// >= 优先级降序
		if(p1.bestOomAdj <= p2.bestOomAdj) {
			if(p1.bestOomAdj < p2.bestOomAdj) return 1;
			// 优先级相同，按内存占用降序排列
			return p1.totalMemory <= p2.totalMemory ? (p1.totalMemory < p2.totalMemory ? 1 : 0) : -1;
		}
		return -1;
	}
}
