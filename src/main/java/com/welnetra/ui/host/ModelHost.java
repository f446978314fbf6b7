/*
 * Records the provider types a host supports and owns a lazily created event source. registerTypes
 * stores a non-empty type list and moves state from 3 to 1. getDispatcher builds the source on
 * first call. dispatch passes the field as it stands to ObjectEventSource.fire.
 */
package com.welnetra.ui.host;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.data.DirtyTrackedData;

public abstract class ModelHost {
    int state = 3;
    Class<? extends DirtyTrackedData>[] providerTypes;
    private ObjectEventSource dispatcher;

    /**
     * 注册Host支持的Provider信息
     *
     * @param providerVars 需要支持的Provider类型
     */
    @SafeVarargs
    protected final void registerTypes(Class<? extends DirtyTrackedData>... providerVars) {
        if (providerVars.length > 0) {
            this.providerTypes = providerVars;
            this.state = 1;
        }
    }

    public ObjectEventSource getDispatcher() {
        if(this.dispatcher == null) {
            this.dispatcher = new ObjectEventSource();
        }
        return  this.dispatcher;
    }

    public final void dispatch(int what, PooledIntMap toDispatchDatas) {
        ObjectEventSource.fire(this.dispatcher, this, what, toDispatchDatas);
    }

}
