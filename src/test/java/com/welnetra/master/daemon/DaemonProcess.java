package com.welnetra.master.daemon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.welnetra.base.app.ServiceBase;
import com.welnetra.base.ipc.Connection;
import com.welnetra.master.main.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import gulper.engine.process.config.GulperConfig;

/**
 * The daemon process, for the daemon side's tests (each test class runs in a JVM of its own): the
 * process table names this pid's process as GulperConfig's, DaemonService starts as the main
 * process's DaemonManager starts it (start, then bind), and the test plays the main process's end
 * of the binder: the handshake, the messages DaemonManager.deliver builds, and the daemon's replies.
 */
public final class DaemonProcess {
    private final ServiceController<DaemonService> service;
    private final Messenger daemon;
    private final List<Message> replies = new ArrayList<>();
    private int startId = 1;

    /** The main process's reply handler: each reply as it arrives over the binder. */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message reply = Message.obtain(msg);
            reply.setData(acrossProcesses(msg.peekData()));
            replies.add(reply);
        }
    });

    private DaemonProcess() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaemonService.class);
        service = Robolectric.buildService(DaemonService.class, intent).create().startCommand(0, startId);
        // what the host hands the binding client; ServiceController.bind() keeps onBind's binder to itself
        daemon = new Messenger(service.get().onBind(intent));
        Message connect = Message.obtain(null, Connection.CONNECT);
        connect.replyTo = client;
        post(connect);
        post(Message.obtain(null, -100, 0, ProcessKey.key));
    }

    public static DaemonProcess start() {
        AppHost.nameThisProcess(GulperConfig.PROCESS_NAME);
        return new DaemonProcess();
    }

    /** What DaemonManager.deliver sends a module: its code, arg1 -1, a bundle naming the module. */
    public void send(Class<? extends DaemonModule> module, int what, Bundle data) {
        send(module, what, -1, data);
    }

    /** What DaemonManager.deliver(what, arg1, bundle) sends, as a manager's request with an id. */
    public void send(Class<? extends DaemonModule> module, int what, int arg1, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        data.putString("TARGET_DAEMON_NAME", module.getName());
        Message msg = Message.obtain(null, what, arg1, ProcessKey.key);
        msg.setData(acrossProcesses(data));
        post(msg);
    }

    public void send(Class<? extends DaemonModule> module, int what) {
        send(module, what, null);
    }

    /** The data of the daemon's replies with this code, in the order they came. */
    public List<Bundle> replies(int what) {
        List<Bundle> data = new ArrayList<>();
        for (Message reply : replies) {
            if (reply.what == what) {
                data.add(reply.getData());
            }
        }
        return data;
    }

    /** The arg1 (a request's id) of the daemon's replies with this code, in the order they came. */
    public List<Integer> replyIds(int what) {
        List<Integer> ids = new ArrayList<>();
        for (Message reply : replies) {
            if (reply.what == what) {
                ids.add(reply.arg1);
            }
        }
        return ids;
    }

    /** Another start of the running service, as Android hands it one (startService). */
    public void startCommand(Intent intent) {
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /** The module the running daemon hosts under this class. */
    public <T extends DaemonModule> T module(Class<T> module) {
        try {
            Field delegate = ServiceBase.class.getDeclaredField("delegate");
            delegate.setAccessible(true);
            return module.cast(((DaemonHost<?>) delegate.get(service.get())).getHandler(module.getName()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The process ends. Answers to requests still in flight (the lookup's retries against the
     * closed local port answer within milliseconds) come in first, as a live process takes them.
     */
    public void stop() {
        long quiet = System.currentTimeMillis() + 100;
        while (System.currentTimeMillis() < quiet) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = System.currentTimeMillis() + 100;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        service.destroy();
    }

    private void post(Message msg) {
        try {
            daemon.send(msg);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the binder does to a message's bundle between the two processes. */
    private static Bundle acrossProcesses(Bundle data) {
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(data);
            parcel.setDataPosition(0);
            return parcel.readBundle(DaemonProcess.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
