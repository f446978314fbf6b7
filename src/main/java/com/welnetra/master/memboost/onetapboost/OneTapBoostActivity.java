/*
 * Activity whose behaviour comes from the OneTapBoostActivityDelegate that createDelegate()
 * returns.
 */
package com.welnetra.master.memboost.onetapboost;

import com.welnetra.base.app.ActivityBase;
import com.welnetra.base.app.ActivityDelegate;

public class OneTapBoostActivity extends ActivityBase {

	@Override
	protected ActivityDelegate createDelegate() {
		return new OneTapBoostActivityDelegate(this);
	}
}
