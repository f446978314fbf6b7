/*
 * Host service whose only job is to supply a BreakpadController as its delegate, passing itself so
 * the controller can stop it.
 */
package com.welnetra.breakpad.service;

import com.welnetra.base.app.BaseService;
import com.welnetra.base.app.ServiceBase;

public class BreakpadService extends ServiceBase {
    public BreakpadService() {
    }

    @Override
    protected BaseService createDelegate() {
        return new BreakpadController(this);
    }
}
