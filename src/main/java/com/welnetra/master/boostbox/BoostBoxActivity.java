/*
 * An activity shell whose only own behaviour is to return a new BoostBoxController, built with
 * this activity, as its delegate.
 */
package com.welnetra.master.boostbox;

import com.welnetra.base.app.ActivityBase;
import com.welnetra.base.app.ActivityDelegate;

public class BoostBoxActivity extends ActivityBase {
    @Override
    protected ActivityDelegate createDelegate() {
        return new BoostBoxController(this);
    }
}
