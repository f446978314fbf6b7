/*
 * DaemonManager bound to OneTapBoostService. runPendingCallbacks sends message 1, which the
 * service's onMessage handles by calling handleBoostAction.
 */
package com.welnetra.master.memboost.onetapboost;

import com.welnetra.master.daemon.DaemonManager;

public class OneTapBoostController extends DaemonManager<OneTapBoostService> {

	protected OneTapBoostController() {
		super(OneTapBoostService.class);
	}

	public void runPendingCallbacks() {
		sendMessage(1);
	}

}
