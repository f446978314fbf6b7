/*
 * Runs inside the daemon service. On start it opens a binder connection on the shared channel
 * keyed by ProcessKey and listens for messages from the main process. Each forwarded message
 * carries the target module's class name in TARGET_DAEMON_NAME, and the host lazily creates that
 * module by reflection, caches it by name and hands it the message. Modules reply through
 * dispatch, which sends over the same channel, or reach another module directly through
 * dispatchTo. onStart must run before onBind, because the binder comes from the connection created
 * there.
 */
package com.welnetra.master.daemon;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.welnetra.base.app.AppCallback;
import com.welnetra.base.app.BaseService;
import com.welnetra.base.app.ServiceBase;
import com.welnetra.base.ipc.BinderConnection;
import com.welnetra.base.ipc.MessageChannel;
import com.welnetra.base.ipc.Receiver;
import com.welnetra.base.util.Reflect;
import com.welnetra.base.util.StringUtils;
import com.welnetra.base.Logger;
import com.welnetra.base.Asserts;

import java.util.HashMap;

public abstract class DaemonHost<T extends ServiceBase> extends BaseService implements DaemonChannel {
    static final String TAG = DaemonHost.class.getSimpleName();
    private BinderConnection channel;
    private final Receiver eventListener = new Receiver(true) {
        @Override
        public void onMessage(int what, int pVal, Bundle bundle) {
            // control messages (-100..-102) are not routed to a module
            boolean forward = true;
            switch (what) {
                // Stops the hosting service, and no module sees this message.
                case -102:
                    DaemonHost.this.service.stopSelf();
                    forward = false;
                    break;
                // Ids -100 and -101 are the start and stop notices that DaemonManager sends, and
                // they are consumed here without being forwarded.
                case -101:
                    forward = false;
                    break;
                case -100:
                    forward = false;
                    break;
            }
            if (forward && bundle != null) {
                String extra = null;
                if (bundle.containsKey("TARGET_DAEMON_NAME")) {
                    extra = bundle.getString("TARGET_DAEMON_NAME");
                }
                if (StringUtils.isEmpty(extra)) {
                    Logger.warn(DaemonHost.TAG, "Cannot find TARGET_DAEMON_NAME in this message!");
                    return;
                } else {
                    DaemonHost.this.getHandler(extra).onMessage(what, pVal, bundle);
                    return;
                }
            }
            // Reached for control ids and for messages that have no bundle, and asserts that only
            // negative ids arrive here.
            Asserts.checkState(what < 0);
        }
    };
    /**
     * Module instances keyed by class name; getHandler fills the map and onStop empties it.
     */
    private final HashMap<String, DaemonModule> handlers = new HashMap();
    final T service;

    public DaemonHost(Class<? extends AppCallback> pCallbackClass, T pService) {
        super(pCallbackClass);
        this.service = pService;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.channel = new BinderConnection();
        MessageChannel source = MessageChannel.forId(ProcessKey.key);
        source.attach(this.channel);
        source.register(ProcessKey.class.getName(), this.eventListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.channel.getBinder();
    }

    @Override
    public void onStop() {
        MessageChannel forId = MessageChannel.forId(ProcessKey.key);
        forId.unregister(this.eventListener);
        forId.detach();
        this.handlers.clear();
    }

    @Override
    public void dispatch(int what, int pVal, Bundle pParams) {
        this.eventListener.send(what, pVal, pParams);
    }

    @Override
    public void dispatchTo(Class<? extends DaemonModule> pClazz, int what, int pVal, Bundle pParams) {
        getHandler(pClazz.getName()).onMessage(what, pVal, pParams);
    }

    /**
     * Returns the cached module for the name, or else creates it with no arguments, sets this host
     * on it and caches it. Each name therefore maps to one instance until onStop clears the map.
     */
    protected DaemonModule getHandler(String className) {
        DaemonModule module = this.handlers.get(className);
        if (module != null) {
            return module;
        }
        module = (DaemonModule) Reflect.newInstanceByName(className, new Object[0]);
        module.setHost(this);
        this.handlers.put(className, module);
        return module;
    }
}
