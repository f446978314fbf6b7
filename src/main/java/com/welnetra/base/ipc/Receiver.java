/*
 * Endpoint registered on a MessageChannel. Subclasses override onMessage, and send routes through
 * the owning channel, queuing while disconnected only if the receiver was constructed with true.
 */
package com.welnetra.base.ipc;

import android.os.Bundle;

public class Receiver{
	int key;
	MessageChannel channel;
	private final boolean queueWhenDisconnected;

	public Receiver(boolean queueWhenDisconnected){
		this.queueWhenDisconnected=queueWhenDisconnected;
	}

	public void onMessage(int what,int arg1,Bundle data){
	}


	public final void send(int what){
		send(what,0,null);
	}

	public final void send(int what,int arg1,Bundle msg){
		channel.dispatch(key,what,arg1,msg,queueWhenDisconnected);
	}
}
