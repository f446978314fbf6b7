/*
 * Builds a JSON description of the device, app and placement, posts it with a token header and
 * turns the HTTP reply into parsed offers or ad exceptions. A separate static helper binds to the
 * Google Play advertising id service on a worker thread and reads the id through the binder that
 * AdIdConnection hands over. loadAds stores the time of the last successful request under a key
 * suffixed by its argument, and resets that key to zero when the server reports no content.
 */
package com.obmetra.dl.internal.ads;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Passes the binder from the bound-service callback to one waiting thread through a single-slot
 * blocking queue, so the caller can block until the connection is up.
 */
final class AdIdConnection implements ServiceConnection {
    private boolean consumed = false;
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

    /**
     * Can be called once per connection, and a second call throws IllegalStateException; it blocks
     * until onServiceConnected has put the binder.
     */
    public final IBinder takeBinder() throws InterruptedException {
        if (consumed) {
            throw new IllegalStateException();
        }
        consumed = true;
        return binderQueue.take();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (InterruptedException localInterruptedException) {
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
