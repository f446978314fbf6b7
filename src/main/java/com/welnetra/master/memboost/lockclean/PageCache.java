/*
 * Groups PageEntry records for one process name under an elapsed-realtime creation stamp and
 * derives a savings figure from them. LoaderListener fills it per pid, then trims it with
 * removeInvalid and removeEntriesOf. CacheCleaner sums estimateSavings across all caches.
 */
package com.welnetra.master.memboost.lockclean;

import android.os.SystemClock;

import com.welnetra.base.Asserts;
import com.welnetra.base.event.Pair;
import com.welnetra.master.base.report.ProcessInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageCache {
	public String packageName;
	public List<PageEntry> entries;
	public long createdTime;
	
	public PageCache(String pkg) {
		packageName = pkg;
		entries = new ArrayList<PageEntry>();
		createdTime = SystemClock.elapsedRealtime();
	}
	
	public void addEntry(int pid, String tag, long size, long time) {
		PageEntry entry = new PageEntry(this, pid, tag, size, time);
		entries.add(entry);
	}

	/**
	 * stat.first becomes size and stat.second becomes time; a null stat adds nothing.
	 */
	public void addEntry(int pid, String tag, Pair<Long, Long> stat) {
		if (stat != null) {
			addEntry(pid, tag, stat.first, stat.second);
		}
	}
	
	public void removeInvalid() {
		Asserts.checkState(entries != null);

		for (Iterator<PageEntry> it = entries.iterator(); it.hasNext();) {
			PageEntry entry = it.next();
			if (ProcessInfo.isProcessAlive(entry.pageId)) {
				it.remove();
			}
		}
	}
	
	public boolean isEmpty() {
		return entries.isEmpty();
	}
	
	/**
	 * For each entry of other, removes at most the first entry with an equal tag; the break is
	 * needed because removal shifts indices and leaves count stale. A null tag in this list would
	 * throw.
	 */
	public void removeEntriesOf(PageCache other) {
		for (PageEntry entry : other.entries) {
			for (int i = 0, count = entries.size(); i < count; ++i) {
				PageEntry al = entries.get(i);
				if (al.tag.equals(entry.tag)) {
					entries.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Per entry, adds 10·size / (createdTime − 10·time) · (now − createdTime), computed in double
	 * and truncated to long. Example: size 50, time 100, createdTime 10,000 and now 70,000 give
	 * 500 / 9,000 · 60,000 ≈ 3,333.
	 */
	public long estimateSavings(long now) {
		long result = 0;
		for (PageEntry entry : entries) {
			double factor = 10;
			result += (long)(factor * entry.size / ((createdTime - factor*entry.time)) * (now - createdTime));
		}
		return result;
	}
}
