/*
 * Takes client messages for a BinderConnection: CONNECT stores its replyTo Messenger before
 * marking the connection connected, so sends work from then on, and other messages are copied on
 * through dispatch.
 */
package com.welnetra.base.ipc;

import android.os.Handler;
import android.os.Message;

class BinderHandler extends Handler{
	final BinderConnection connection;

	BinderHandler(BinderConnection connection){
		this.connection=connection;
	}

	@Override
	public void handleMessage(Message msg){
		if(msg.what==Connection.CONNECT){
			connection.clientMessenger=msg.replyTo;
			connection.markConnected();
		}else{
			connection.dispatch(msg);
		}
	}
}
