/*
 * Reacts to package added and removed broadcasts for apps other than this one. It takes the
 * package name from the intent's data URI and marks AppChangeHandler as changed. For an uninstall
 * that is not part of an update, it also hands the package to ResidualCleaner. Broadcasts with
 * empty data, or about this app itself, are ignored.
 */
package com.welnetra.master.utils.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welnetra.base.Asserts;
import com.welnetra.base.app.BroadcastReceiverBase;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.fileclean.model.residual.ResidualCleaner;
import com.welnetra.master.main.MainProcess;
import com.welnetra.master.userinfo.AppChangeHandler;

import java.net.URI;

public class AppChangeReceiver extends BroadcastReceiverBase {

	public AppChangeReceiver() {
		super(true, MainProcess.class);
	}

	@Override
	protected void handleReceive(final Context ctx, final Intent intent) {

		if (intent == null) {
			return;
		}

		if (TextUtils.isEmpty(intent.getDataString())) {
			return;
		}

		// "package:com.xxx.xx"
		String processedPkgName = URI.create(intent.getDataString())
				.getSchemeSpecificPart();

		// For data "package:com.example.app" the scheme-specific part is "com.example.app", which
		// is then compared with this app's own package name.
		if (!TextUtils.isEmpty(processedPkgName)
				&& !processedPkgName.equals(ctx.getPackageName())) {
			boolean needFlush = false;
			final String action = intent.getAction();
			switch (action) {
			// install/uninstall, we don't care about app's status change
			case Intent.ACTION_PACKAGE_ADDED:
			case Intent.ACTION_PACKAGE_REMOVED:
				needFlush = true;
				// An uninstall, not the removal half of an update, leaves files to offer for
				// cleaning.
				if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
						&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					InstanceCache.getInstance(ResidualCleaner.class).onPackageRemoved(processedPkgName);
				}
				break;
			// Only added and removed actions are expected here; any other action is reported
			// through Asserts.checkState.
			default:
				Asserts.checkState(false);
				break;
			}
			if (needFlush) {
				InstanceCache.getInstance(AppChangeHandler.class).markChanged(
						true);
			}
		}
	}
}
