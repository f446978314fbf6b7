package com.welnetra.master.service;

import android.content.Intent;
import android.os.IBinder;

import com.welnetra.base.AppContext;
import com.welnetra.base.app.BaseService;
import com.welnetra.base.app.ServiceBase;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.daemon.GulperProcess;
import com.welnetra.master.utils.component.ScreenStateReceiver;

/**
 * Broadcasts whether the home screen, this app or another app is in front.
 */
public class StateMonitorService extends BaseService {
  ObjectListener stateListener = new StateListener(this);
  final ServiceBase service;

  /**
   * Built from the package name when the class loads, so AppContext must already be set.
   */
  public static final String ACTION_HOME = AppContext.getAppContext().getPackageName() + ".ACTION_STATE_HOME";
  public static final String ACTION_INNER = AppContext.getAppContext().getPackageName() + ".ACTION_STATE_INNER";
  public static final String ACTION_OTHER = AppContext.getAppContext().getPackageName() + ".ACTION_STATE_OTHER";

  private ForegroundWatcher watcher;

  public StateMonitorService(ServiceBase service) {
    super(GulperProcess.class);
    this.service = service;
  }

  @Override
  public void onStart() {
    super.onStart();
    startWatcher();
    // Watching starts before the listener is registered. Later events can stop and restart it.
    InstanceCache.getInstance(ScreenStateReceiver.class).addListener(stateListener);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onStop() {
    if (watcher != null) {
      watcher.stop();
      watcher = null;
    }
    InstanceCache.getInstance(ScreenStateReceiver.class).removeListener(stateListener);
    super.onStop();
  }

  /**
   * Each call starts a new polling thread. The constructor broadcasts the initial state on the
   * calling thread.
   */
  public void startWatcher() {
    stopWatcher();
    watcher = new ForegroundWatcher(this);
    new Thread(watcher).start();
  }

  /**
   * Stopping only sets a flag, so the thread may run up to one more poll, about 1 s, before
   * ending.
   */
  public void stopWatcher() {
    if (watcher != null) {
      watcher.stop();
      watcher = null;
    }
  }
}
