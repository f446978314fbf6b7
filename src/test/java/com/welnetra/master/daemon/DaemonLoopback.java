package com.welnetra.master.daemon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welnetra.base.ipc.Connection;
import com.welnetra.base.util.Reflect;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Test stand-in for the daemon process: binding the given service class reaches a messenger that
 * routes each message to the module its bundle names, created on first use as DaemonHost does, and
 * the modules' replies go back to the client's reply messenger under the channel key.
 */
public class DaemonLoopback implements DaemonChannel {
    private final HashMap<String, DaemonModule> modules = new HashMap<>();
    private Messenger client;

    private final Handler host = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Connection.CONNECT) {
                client = msg.replyTo;
            } else if (msg.what >= 0) {
                module(msg.getData().getString("TARGET_DAEMON_NAME")).onMessage(msg.what, msg.arg1, msg.getData());
            }
        }
    };

    public DaemonLoopback(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, service), new Messenger(host).getBinder());
    }

    public boolean isConnected() {
        return client != null;
    }

    public DaemonModule module(String name) {
        DaemonModule module = modules.get(name);
        if (module == null) {
            module = (DaemonModule) Reflect.newInstanceByName(name);
            module.setHost(this);
            modules.put(name, module);
        }
        return module;
    }

    @Override
    public void dispatch(int what, int arg1, Bundle data) {
        if (client == null) {
            return;
        }
        Message msg = Message.obtain(null, what, arg1, ProcessKey.key);
        msg.setData(data);
        try {
            client.send(msg);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void dispatchTo(Class<? extends DaemonModule> cls, int what, int arg1, Bundle data) {
        module(cls.getName()).onMessage(what, arg1, data);
    }
}
