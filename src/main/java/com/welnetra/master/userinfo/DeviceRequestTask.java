package com.welnetra.master.userinfo;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.job.RetryJob;

import java.lang.reflect.Type;

/**
 * A retrying task that sends one device request at a time: a failed request is retried, and the
 * request is let go after its answer or failure. Events: 2 failed after the last retry.
 */
abstract class DeviceRequestTask extends RetryJob {

    DeviceRequestJob requestJob;

    void send(String hostUrl, String action, Object request, Type responseType) {
        requestJob = new DeviceRequestJob();
        requestJob.setHost(hostUrl);
        requestJob.getSender().addListener(listener);
        requestJob.post(action, request, responseType);
    }

    /**
     * The server answered: args hold 2 error, 3 message and 4 data.
     */
    abstract void onAnswer(PooledIntMap args);

    @Override
    protected void onFailed(int error, int errorCode) {
        ObjectEventSource.fire(sender, 2);
    }

    private final ObjectListener listener = new ObjectListener() {
        @Override
        public void onEvent(Object source, int eventType, PooledIntMap args) {
            switch (eventType) {
                case 1:
                    onAnswer(args);
                    break;
                case 2:
                    handleError((Integer) args.get(1), (Integer) args.get(2));
                    break;
                default:
                    Asserts.checkState(false);
                    break;
            }
            requestJob.getSender().clear();
            requestJob = null;
        }
    };
}
