/*
 * Starts a ShakeCleaner module and sends listening on as message 11 and off as message 12.
 */
package com.welnetra.master.memboost.shake;

import com.welnetra.master.daemon.DaemonManager;

public class ShakeCleanerDaemon extends DaemonManager<ShakeCleaner> {

	protected ShakeCleanerDaemon() {
		super(ShakeCleaner.class);
	}

	public void setListening(boolean listening) {
	    sendMessage(listening ? 11 : 12);
	}
	
}
