/*
 * Task that AdSdk.onData posts to log ANDROID_ID_NULL on the main thread.
 */
package com.obmetra.dl;

import com.obmetra.dl.internal.ads.Logger;

final class InitFailureRunnable implements Runnable {
	@Override
	public final void run() {
		Logger.error(AdException.ANDROID_ID_NULL.getMessage());
	}
}
