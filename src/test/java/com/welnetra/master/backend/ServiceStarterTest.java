package com.welnetra.master.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welnetra.base.AppContext;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.ipc.Connection;
import com.welnetra.master.campaign.data.CampaignData;
import com.welnetra.master.daemon.DaemonChannel;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.daemon.DaemonManager;
import com.welnetra.master.daemon.ProcessKey;
import com.welnetra.master.userinfo.AppChangeHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceStarterTest {
    private ReplacementServer server;

    /** The daemon process in this JVM: DaemonService binds to it, and it runs a PeriodicBackend. */
    static class Daemon implements DaemonChannel {
        final PeriodicBackend backend = new PeriodicBackend();
        Messenger client;

        private final Handler host = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Connection.CONNECT) {
                    client = msg.replyTo;
                } else if (msg.what >= 0) {
                    backend.onMessage(msg.what, msg.arg1, msg.getData());
                }
            }
        };

        Daemon() {
            backend.setHost(this);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Daemon.class), new Messenger(host).getBinder());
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

    @Before
    public void setUp() throws Exception {
        AppContext.setAppContext(RuntimeEnvironment.getApplication());
        MainThread.init();
        server = new ReplacementServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startRegistersThenSendsCampaignAndAppList() throws Exception {
        new Daemon();
        // as DaemonService.startWithoutCallback binds the daemon process
        DaemonManager.start(Daemon.class, null);
        ServiceStarter starter = InstanceCache.getInstance(ServiceStarter.class);
        starter.start();
        ReplacementServer.await(() -> server.state().getAsJsonObject("applists").size() > 0
            && starter.secondTask == null);

        String token = InstanceCache.getInstance(AppChangeHandler.class).getUserToken();
        assertTrue(server.state().getAsJsonObject("applists").has(token));
        assertEquals("1", InstanceCache.getInstance(CampaignData.class).getCampaignId());
    }
}
