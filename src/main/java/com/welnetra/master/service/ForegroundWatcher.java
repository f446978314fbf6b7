package com.welnetra.master.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.welnetra.base.AppContext;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.master.base.report.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls the foreground app once a second and broadcasts only when the state changes. State 0 is
 * home, 1 is this app, 2 is any other app.
 */
class ForegroundWatcher implements Runnable {
  final StateMonitorService owner;
  private boolean stopped = false;
  private String foregroundPackage;
  private String foregroundActivity;
  private List<String> homePackages = null;
  private int lastState = -1;

  public ForegroundWatcher(StateMonitorService owner) {
    this.owner = owner;
    stopped = false;
    homePackages = loadHomePackages();
    // No foreground package is known yet, so this is always state 2. The first broadcast is
    // ACTION_OTHER with null extras.
    lastState = currentState();
    dispatch(lastState);
  }

  final void stop() {
    stopped = true;
  }

  private void dispatch(int state) {
    Intent intent;
    switch (state) {
      case 0:
        owner.service.sendBroadcast(new Intent(StateMonitorService.ACTION_HOME));
        break;
      case 1:
        owner.service.sendBroadcast(new Intent(StateMonitorService.ACTION_INNER));
        break;
      case 2:
        intent = new Intent(StateMonitorService.ACTION_OTHER);
        intent.putExtra("package", foregroundPackage);
        intent.putExtra("activity", foregroundActivity);
        owner.service.sendBroadcast(intent);
        break;
    }
  }

  // In background thread.
  @Override
  public void run() {
    while (!stopped) {
      updateForeground();
      int state = currentState();
      if (lastState != state) {
        dispatch(state);
        lastState = state;
      }
      try {
        // An interrupt only cuts the sleep short. Only stop() ends the loop.
        Thread.sleep(1_000L);
      } catch (InterruptedException ignored) {
      }
    }
  }

  private void updateForeground() {
    ActivityManager am = AppContext.getActivityManager();
    // From Lollipop on, the first foreground process with oom_adj 0 is taken. Its first package is
    // used, and there is no activity name.
    if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
      List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
      if (processInfos != null) {
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
          if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            int oomAdj = ProcessInfo.getOomAdj(processInfo.pid);
            // If no process matches, the previous package and activity are kept.
            if (oomAdj == 0) {
              foregroundPackage = processInfo.pkgList[0];
              foregroundActivity = "";
              break;
            }
          }
        }
      }
    } else {
      List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
      if (runningTasks.size() > 0) {
        ComponentName topActivity = runningTasks.get(0).topActivity;
        foregroundPackage = topActivity.getPackageName();
        foregroundActivity = topActivity.getClassName();
      }
    }
  }

  private int currentState() {
    // Home is checked first, so a package that is both home and this app counts as home.
    if (isForegroundHome()) {
      return 0;
    } else if (isOwnApp()) {
      return 1;
    }
    return 2;
  }

  private boolean isOwnApp() {
    // A prefix match, so any package whose name starts with this app's package counts as this app.
    return foregroundPackage != null ? foregroundPackage.startsWith(owner.service.getPackageName()) : false;
  }

  private boolean isForegroundHome() {
    return foregroundPackage != null ? homePackages.contains(foregroundPackage) : false;
  }

  /**
   * Loaded once per watcher. Launchers installed later are seen only by a new watcher.
   */
  private List<String> loadHomePackages() {
    List<String> names = new ArrayList<String>();
    PackageManager packageManager = owner.service.getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    for (ResolveInfo resolveInfo : resolveInfos) {
      names.add(resolveInfo.activityInfo.packageName);
    }
    return names;
  }
}
