/*
 * Started service whose work is done by a NotificationDaemonDelegate created for it, which
 * dispatches notification clicks.
 */
package com.welnetra.master.notification;

import com.welnetra.base.app.BaseService;
import com.welnetra.base.app.ServiceBase;

public class NotificationIntentDaemonService extends ServiceBase {

    @Override
    protected BaseService createDelegate() {
        return new NotificationDaemonDelegate(this);
    }
}
