/*
 * Background task that does no work in runInBackground and posts a null result at once. When it
 * finishes, it records a statistics event for each listed package that is installed.
 */
package com.welnetra.master.utils.component;

import com.welnetra.base.task.BackgroundTask;
import com.welnetra.master.base.report.PackageUtil;
import com.welnetra.master.stat.Statistics;

public class CompetitorCleanTask extends BackgroundTask<Void, Void, Void> {

	/**
	 * Parallel to processNames: entry i there is the event name tracked when packageNames[i] is
	 * installed.
	 */
	private static final String[] packageNames = {
			"com.dianxinos.optimizer.duplay",
			"com.cleanmaster.mguard"};

	private static final String[] processNames = {
			"competitor.stat.du.speed.booster",
			"competitor.stat.clean.master"};

	@Override
	protected void runInBackground(Void v) {
		postResult(null);
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		for (int i = 0, len = packageNames.length; i < len; ++i) {

			if (PackageUtil.isInstalled(packageNames[i])) {

				Statistics.trackEvent(processNames[i]);
			}
		}
	}
}
