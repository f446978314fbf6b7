package com.welnetra.master.service;

import com.welnetra.base.app.BaseService;
import com.welnetra.base.app.ServiceBase;

/**
 * Hosts StateMonitorService and asks ServiceBase to run it in the foreground.
 */
public class GlobalActivityStateService extends ServiceBase {
  @Override
  protected BaseService createDelegate() {
    return new StateMonitorService(this);
  }

  @Override
  protected boolean shouldRunForeground() {
    return true;
  }
}
