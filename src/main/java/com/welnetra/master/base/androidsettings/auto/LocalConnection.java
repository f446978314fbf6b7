package com.welnetra.master.base.androidsettings.auto;

import android.os.Message;

import com.welnetra.base.ipc.Connection;

/**
 * One end of an in-process link between AutoExecutorClient and AutoExecutorService: what one end
 * sends is handed to the other end's channel.
 */
class LocalConnection extends Connection {
    private LocalConnection peer;

    void link(LocalConnection other) {
        peer = other;
        other.peer = this;
        beginConnecting();
        markConnected();
        other.beginConnecting();
        other.markConnected();
    }

    void unlink() {
        if (peer != null) {
            peer.peer = null;
            peer.abortConnecting();
            peer = null;
        }
        abortConnecting();
    }

    @Override
    public boolean send(Message msg) {
        if (peer != null) {
            peer.dispatch(msg);
        }
        msg.recycle();
        return peer != null;
    }
}
