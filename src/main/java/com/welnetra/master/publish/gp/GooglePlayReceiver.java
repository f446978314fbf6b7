package com.welnetra.master.publish.gp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.userinfo.ReferrerHandler;

/**
 * Reads the "referrer" extra and hands it to the shared ReferrerHandler. A null intent, missing
 * extras or an empty referrer is logged and dropped.
 */
public class GooglePlayReceiver extends BroadcastReceiver {
  private static final String TAG = GooglePlayReceiver.class.getName();


  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      Logger.errorMessage(TAG, "intent null");
      return;
    }
    Bundle bundle = intent.getExtras();
    if (bundle == null) {
      Logger.errorMessage(TAG, "bundle null");
      return;
    }
    String referrer = bundle.getString("referrer");
    if (TextUtils.isEmpty(referrer)) {
      Logger.errorMessage(TAG, "referrer null");
      return;
    }
    Logger.info(TAG, "referrer: " + referrer);
    InstanceCache.getInstance(ReferrerHandler.class).handleReferrer(referrer);
  }
}
