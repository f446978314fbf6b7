/*
 * Runs a MessageChannel's side of the connection on the handler's thread. On CONNECT it first
 * sends the queued messages in order, then notifies every receiver with what set to CONNECT. Any
 * other message goes to the receiver whose key equals arg2 and is dropped when no such receiver is
 * registered.
 */
package com.welnetra.base.ipc;

import android.os.Message;
import android.util.SparseArray;

class ChannelHandler extends BaseChannelHandler{
	final MessageChannel channel;

	ChannelHandler(MessageChannel channel){
		this.channel=channel;
	}

	@Override
	public void handleMessage(Message msg){
		if(msg.what==Connection.CONNECT){
			if(channel.pendingMessages!=null){
				for(PendingMessage pm:channel.pendingMessages){
					channel.connection.send(pm.toMessage());
				}

				channel.pendingMessages.clear();
			}

			int size=channel.receivers.size();
			SparseArray<Receiver> receivers=channel.receivers;

			for(int i=0;i<size;++i){
				Receiver receiver=receivers.valueAt(i);
				receiver.onMessage(Connection.CONNECT,0,null);
			}
		}else{
			Receiver receiver=channel.receivers.get(msg.arg2);

			if(receiver!=null){
				receiver.onMessage(msg.what,msg.arg1,msg.peekData());
			}
		}
	}
}
