package com.welnetra.master.base.androidsettings.auto;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.ipc.MessageChannel;
import com.welnetra.base.ipc.Receiver;
import com.welnetra.base.util.Reflect;

/**
 * The accessibility service: while enabled it is linked to AutoExecutorClient and runs the
 * executor the app names on the window events it receives.
 */
public class AutoExecutorService extends AccessibilityService {
    static final int CHANNEL_ID = AutoExecutorService.class.getName().hashCode();

    private LocalConnection connection;
    private MessageChannel channel;
    AutoExecutor executor;

    private final Receiver control = new Receiver(true) {
        @Override
        public void onMessage(int what, int arg1, Bundle data) {
            switch (what) {
                case AutoExecutorClient.MSG_START:
                    startExecutor(data.getString(AutoExecutorClient.KEY_CLASS), data.getString(AutoExecutorClient.KEY_TEXT));
                    break;
                case AutoExecutorClient.MSG_STOP:
                    if (executor != null) {
                        executor.finish(20006);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        connection = new LocalConnection();
        channel = MessageChannel.forId(CHANNEL_ID);
        channel.attach(connection);
        channel.register(AutoExecutorClient.CONTROL, control);
        InstanceCache.getInstance(AutoExecutorClient.class).onServiceConnected(connection);
    }

    final void startExecutor(String executorClass, String text) {
        if (executor != null) {
            executor.finish(20006);
        }
        executor = (AutoExecutor) Reflect.newInstanceByName(executorClass);
        executor.service = this;
        channel.register(executorClass, executor);
        executor.onStart(text);
    }

    final void onExecutorFinished(AutoExecutor finished) {
        channel.unregister(finished);
        finished.service = null;
        if (executor == finished) {
            executor = null;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (executor != null) {
            executor.onAccessibilityEvent(event);
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (executor != null) {
            executor.finish(20004);
        }
        if (channel != null) {
            channel.unregister(control);
            channel.detach();
        }
        InstanceCache.getInstance(AutoExecutorClient.class).onServiceDisconnected();
        return super.onUnbind(intent);
    }
}
