/*
 * Takes service replies on the connector HandlerThread's looper and passes each to the owner's
 * dispatch, which copies it onto the channel handler.
 */
package com.welnetra.base.ipc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

class ReplyHandler extends Handler{
	final BoundServiceConnection owner;

	public ReplyHandler(BoundServiceConnection owner,HandlerThread thread){
		super(thread.getLooper());

		this.owner=owner;
	}

	@Override
	public void handleMessage(Message msg){
		owner.dispatch(msg);
	}
}
