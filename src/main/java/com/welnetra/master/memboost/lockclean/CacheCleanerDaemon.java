/*
 * Starts a CacheCleaner module and sends screen-on as message 1 and screen-off as message 2.
 */
package com.welnetra.master.memboost.lockclean;

import com.welnetra.master.daemon.DaemonManager;

public class CacheCleanerDaemon extends DaemonManager<CacheCleaner> {

	protected CacheCleanerDaemon() {
		super(CacheCleaner.class);
	}
	
	public void setScreenOn(boolean screenOn) {
		sendMessage(screenOn ? 1 : 2);
	}

}
