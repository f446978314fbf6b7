/*
 * Main-process side of the daemon link. Each subclass registers itself under its module class
 * name, and the static methods bind to the daemon service and route its replies. start binds once
 * and queues callbacks until the connection reports ready, and stop unbinds and clears the
 * registry. Outgoing messages are tagged with the module class name, and replies carrying that
 * same name go to the manager registered under it, so a manager and its module are paired by class
 * name.
 */
package com.welnetra.master.daemon;

import android.os.Bundle;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.base.ipc.BoundServiceConnection;
import com.welnetra.base.ipc.MessageChannel;
import com.welnetra.base.ipc.Receiver;
import com.welnetra.base.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class DaemonManager<T extends DaemonModule> {
    static BoundServiceConnection channel;
    static ClassLoader classLoader;
    static final String TAG = DaemonManager.class.getSimpleName();
    /**
     * Managers keyed by module class name. The constructor adds entries and stop clears them, so
     * managers built before stop get no messages afterwards.
     */
    static HashMap<String, DaemonManager<?>> registry = new HashMap();
    /**
     * True while a bind is pending, which blocks a second bind until the ready callback or stop
     * resets it.
     */
    static boolean started;
    private static final ArrayList<Subscriber> pendingCallbacks = new ArrayList();
    /**
     * Runs once the connection is up: it drains the queued callbacks, removes itself as a listener
     * and ends the pending state.
     */
    private static final Subscriber readyCallback = new Subscriber() {
        @Override
        public void onEvent() {
            DaemonManager.runPendingCallbacks();
            if (DaemonManager.channel != null) {
                DaemonManager.channel.getConnectCallbacks().removeListener(this);
            }
            DaemonManager.started = false;
        }
    };
    private static final Receiver messageListener = new Receiver(true) {
        @Override
        public void onMessage(int msgId, int pVal, Bundle pParams) {
            if (pParams != null) {
                if (DaemonManager.classLoader != null) {
                    // Set before the bundle is read so its parcelled values are loaded with the
                    // class loader given to setClassLoader.
                    pParams.setClassLoader(DaemonManager.classLoader);
                }
                String extra = null;
                if (pParams.containsKey("TARGET_DAEMON_NAME")) {
                    extra = pParams.getString("TARGET_DAEMON_NAME");
                }
                if (StringUtils.isEmpty(extra)) {
                    Logger.warn(DaemonManager.TAG, "Cannot find DAEMON_NAME in this message!");
                    return;
                }
                DaemonManager manager = (DaemonManager) DaemonManager.registry.get(extra);
                if (manager != null) {
                    manager.onMessage(msgId, pVal, pParams);
                }
            }
        }
    };
    private final Class<T> daemonClass;

    protected void onMessage(int what, int pVal, Bundle pParams) {
    }

    protected DaemonManager(Class<T> pClazz) {
        Asserts.checkMainProcess();
        this.daemonClass = pClazz;
        registry.put(this.daemonClass.getName(), this);
    }

    public void sendMessage(int what) {
        deliver(what, -1, null);
    }

    public void sendMessage(int what, int pVal) {
        deliver(what, pVal, null);
    }

    /**
     * Always tags the bundle with this manager's module class name, creating a bundle when none is
     * passed; a caller's bundle is changed in place.
     */
    public void deliver(int msgId, int pVal, Bundle pParams) {
        if (pParams == null) {
            pParams = new Bundle();
        }
        pParams.putString("TARGET_DAEMON_NAME", this.daemonClass.getName());
        messageListener.send(msgId, pVal, pParams);
    }

    public void sendMessage(int what, Bundle pParams) {
        deliver(what, -1, pParams);
    }

    /**
     * Copying first lets a subscriber call start again, which queues it for a later drain, without
     * changing the list being iterated.
     */
    private static void runPendingCallbacks() {
        // Each queued subscriber runs once; the list is emptied before they run.
        ArrayList<Subscriber> queued = new ArrayList(pendingCallbacks);
        pendingCallbacks.clear();
        Iterator it = queued.iterator();
        while (it.hasNext()) {
            ((Subscriber) it.next()).onEvent();
        }
    }

    /**
     * Example: a first call while unbound queues the callback, binds and sets started. A second
     * call before the connection is up only queues its callback. Once connected, both callbacks
     * run in the order they arrived.
     */
    public static final void start(Class<?> clazz, Subscriber subscriber) {
        if (channel == null) {
            channel = new BoundServiceConnection(clazz);
        }
        if (subscriber != null) {
            pendingCallbacks.add(subscriber);
        }
        if (channel.isConnected()) {
            runPendingCallbacks();
        } else if (!started) {
            channel.getConnectCallbacks().addItem(readyCallback);
            started = true;
            MessageChannel source = MessageChannel.forId(ProcessKey.key);
            source.attach(channel);
            source.register(ProcessKey.class.getName(), messageListener);
            // Tells the daemon that a client is attaching; DaemonHost consumes id -100 without
            // forwarding it.
            messageListener.send(-100);
            channel.bind(true);
        }
    }

    public static final void stop() {
        // When connected, it sends -101 to the daemon and then unbinds. When still binding, it
        // drops the ready callback so that it will not fire, and then unbinds.
        if (!(channel == null || !channel.isConnected())) {
            messageListener.send(-101);
            channel.unbind();
        } else if (channel != null && started) {
            channel.getConnectCallbacks().removeListener(readyCallback);
            channel.unbind();
        }
        channel = null;
        started = false;
        MessageChannel source = MessageChannel.forId(ProcessKey.key);
        source.unregister(messageListener);
        source.detach();
        registry.clear();
    }

    public static void setClassLoader(ClassLoader classLoader2) {
        classLoader = classLoader2;
    }
}
