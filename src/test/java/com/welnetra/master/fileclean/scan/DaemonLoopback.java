package com.welnetra.master.fileclean.scan;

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
import com.welnetra.master.daemon.DaemonChannel;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.daemon.ProcessKey;

import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-in for the daemon process: DaemonService binds to a messenger that hands each message
 * to a DepthScanDaemon in this JVM, and the daemon's replies go back to the client's reply
 * messenger under the channel key, as the daemon host sends them.
 */
public class DaemonLoopback implements DaemonChannel {
    public final DepthScanDaemon daemon;
    private Messenger client;

    private final Handler host = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Connection.CONNECT) {
                client = msg.replyTo;
            } else {
                daemon.onMessage(msg.what, msg.arg1, msg.getData());
            }
        }
    };

    public DaemonLoopback() {
        daemon = new DepthScanDaemon();
        daemon.setHost(this);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DaemonService.class), new Messenger(host).getBinder());
    }

    public boolean isConnected() {
        return client != null;
    }

    @Override
    public void dispatch(int what, int arg1, Bundle data) {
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
    }
}
