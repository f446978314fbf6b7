/*
 * Orders records by background memory per restart, highest first, and breaks ties by putting the
 * higher bestOomAdj first.
 */
package com.welnetra.master.boostbox.process;

import java.util.Comparator;

/**
 * 根据进程的成效比降序排序：每次重启平均释放的空间降序排列
 */
class EfficiencyComparator implements Comparator {
	final BoostCandidateSelector owner;

	EfficiencyComparator(BoostCandidateSelector owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object object1, Object object2) {
		ProcessMemoryRecord p1 = (ProcessMemoryRecord)object1;
		ProcessMemoryRecord p2 = (ProcessMemoryRecord)object2;
		return compareByEfficiency(p1, p2);
	}

	public int compareByEfficiency(ProcessMemoryRecord p1, ProcessMemoryRecord p2) {
		// 重启次数越少并且能释放更多空间的进程成效比越高
		float power1 = (float)p1.backgroundMemory / (float)(p1.restartCount + 1);
		float power2 = (float)p2.backgroundMemory / (float)(p2.restartCount + 1);
		// >= 优先级降序
		if(power1 > power2) return -1;
		else if(power1 < power2) return 1;
		// 成效比相同，按 oom_adj 降序排列
		if(p1.bestOomAdj <= p2.bestOomAdj)
			return p1.bestOomAdj < p2.bestOomAdj ? 1 : 0;
		return -1;
	}
}
