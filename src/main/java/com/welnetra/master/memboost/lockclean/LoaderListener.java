/*
 * Handles BoostJob events for CacheCleaner. Event 10 builds a map from process name to PageCache,
 * filling each with the command line and CPU times of every pid. Event 2 prunes that map, merges
 * it into cleaner.pageCaches, then detaches the same way event 3 does. loadedCaches carries the
 * result from event 10 to event 2.
 */
package com.welnetra.master.memboost.lockclean;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.event.Pair;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.base.report.ProcessInfo;
import com.welnetra.master.memboost.model.ProcessRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class LoaderListener implements ObjectListener {

	final CacheCleaner cleaner;
	/**
	 * Set by event 10 and consumed and cleared by event 2; stays null if event 10 arrived without
	 * params.
	 */
	Map<String, PageCache> loadedCaches;
	
	LoaderListener(CacheCleaner cleaner) {
		this.cleaner = cleaner;
	}
	
	@Override
	public void onEvent(Object sender, int what, PooledIntMap params) {
		switch (what) {
		// Falls through, so completion also removes this listener and clears cleaner.loader.
		case 2: {
			pruneCaches(loadedCaches);
			mergeCaches(loadedCaches);
			loadedCaches = null;
		}
		// falls through
		case 3: {
			cleaner.loader.getDispatcher().removeListener(this);
			cleaner.loader = null;

		} break;
		
		case 10: {
		    if (params != null) {
    			List<ProcessRecord> records = params.getOrDefault(3, null);
    			loadedCaches = buildCaches(records);
		    }
		} break;
		}
	}

	private Map<String, PageCache> buildCaches(List<ProcessRecord> records) {
		Map<String, PageCache> result = new HashMap<String, PageCache>();
		// Records with the same name share one PageCache; pids for which getCpuTimes returns null
		// add no entry.
		for (ProcessRecord record : records) {
			String pkg = record.getName();
			PageCache pc = result.get(pkg);
			if (pc == null) {
				pc = new PageCache(pkg);
				result.put(pkg, pc);
			}
			
			for (int id : record.getPids().toArray()) {
				String cmdline = ProcessInfo.getProcessCmdline(id);
				Pair<Long, Long> stat = ProcessInfo.getCpuTimes(id);
				pc.addEntry(id, cmdline, stat);
			}
		}
		return result;
	}

	/**
	 * If the cleaner has no map yet, the new map is taken whole. Otherwise new names are added,
	 * and for names present in both, old entries whose tag matches a new entry are removed,
	 * dropping the cache once it is empty.
	 */
	private void mergeCaches(Map<String, PageCache> newCaches) {
		Asserts.checkState(newCaches != null);

		if (newCaches != null) {
			if (cleaner.pageCaches == null) {
				cleaner.pageCaches = newCaches;
			} else {
				for (Map.Entry<String, PageCache> entry : newCaches.entrySet()) {
					String key = entry.getKey();
					PageCache existingPc = cleaner.pageCaches.get(key);
					
					if (existingPc == null) {
						cleaner.pageCaches.put(key, entry.getValue());
					} else {
						existingPc.removeEntriesOf(entry.getValue());
						if (existingPc.isEmpty()) {
							cleaner.pageCaches.remove(key);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Calls removeInvalid on each cache and removes through the iterator any cache left empty,
	 * which avoids a ConcurrentModificationException.
	 */
	private void pruneCaches(Map<String, PageCache> caches) {
		Asserts.checkState(caches != null);
		
		if (caches != null) {
			for (Iterator<Map.Entry<String, PageCache>> it = caches.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, PageCache> entry = it.next();
				PageCache pc = entry.getValue();
				pc.removeInvalid();
				if (pc.isEmpty()) {
					it.remove();
				}
			}
		}
	}
}
