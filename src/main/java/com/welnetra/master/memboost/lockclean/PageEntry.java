/*
 * Holds one pid, its command-line tag and the two values from getCpuTimes (size is the first, time
 * the second), plus its owning PageCache.
 */
package com.welnetra.master.memboost.lockclean;

public class PageEntry {
	final PageCache cache;
	public int pageId;
	public String tag;
	public long time;
	public long size;
	
	public PageEntry(PageCache cache, int page, String tag, long size, long time) {
		this.cache = cache;
		this.pageId = page;
		this.tag = tag;
		this.time = time;
		this.size = size;
	}
}
