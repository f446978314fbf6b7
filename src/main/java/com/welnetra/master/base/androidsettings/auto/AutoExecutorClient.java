package com.welnetra.master.base.androidsettings.auto;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.welnetra.base.ipc.MessageChannel;
import com.welnetra.base.ipc.Receiver;

import java.util.ArrayList;

/**
 * App side of the accessibility service. An executor class named here runs inside
 * AutoExecutorService; a Receiver registered under the same class name exchanges messages with it
 * (20002 one app done, 20003 all done, 20004 failed, 20005 started, 20006 stopped).
 */
public class AutoExecutorClient {
    static final int CHANNEL_ID = AutoExecutorClient.class.getName().hashCode();
    static final String CONTROL = "AutoExecutorControl";
    static final int MSG_START = 1;
    static final int MSG_STOP = 2;
    static final String KEY_CLASS = "class";
    static final String KEY_TEXT = "text";

    final LocalConnection connection = new LocalConnection();
    private MessageChannel channel;
    private final Receiver control = new Receiver(true);
    private final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    private String currentClass;

    protected AutoExecutorClient() {
    }

    /**
     * The channel's handler takes the looper of the thread that attaches it, so this runs on the
     * main thread, at first use rather than at construction (a background scan may construct).
     */
    private MessageChannel channel() {
        if (channel == null) {
            channel = MessageChannel.forId(CHANNEL_ID);
            channel.attach(connection);
            channel.register(CONTROL, control);
        }
        return channel;
    }

    public boolean isServiceConnected() {
        return connection.isConnected();
    }

    /**
     * Runs now when the service is up; otherwise once it connects.
     */
    public void runWhenConnected(Runnable task) {
        if (isServiceConnected()) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * Messages of the executor named executorClass go to callback.
     */
    public void addListener(String executorClass, Receiver callback) {
        currentClass = executorClass;
        channel().register(executorClass, callback);
    }

    /**
     * Opens the accessibility settings and has the service run executorClass with text once it is
     * enabled there.
     */
    public void addListener(String executorClass, String text) {
        start(executorClass, text);
        ActivityLaunchpad.launch(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    public void sendClassEvent(String executorClass) {
        start(executorClass, null);
    }

    /**
     * Lets callback hear how the current executor ends.
     */
    public void addCallback(Receiver callback) {
        if (currentClass != null) {
            channel().register(currentClass, callback);
        }
    }

    public void sendStopEvent() {
        channel();
        control.send(MSG_STOP);
    }

    private void start(String executorClass, String text) {
        currentClass = executorClass;
        channel();
        Bundle data = new Bundle();
        data.putString(KEY_CLASS, executorClass);
        data.putString(KEY_TEXT, text);
        control.send(MSG_START, 0, data);
    }

    final void onServiceConnected(LocalConnection serviceEnd) {
        channel();
        connection.link(serviceEnd);
        ArrayList<Runnable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    final void onServiceDisconnected() {
        connection.unlink();
    }
}
