/*
 * State shared by both connection ends: the connecting and connected flags plus the channel
 * handler. markConnected posts CONNECT only when the connection changes to connected. setHandler
 * posts it at once if the connection is already connected, so a handler attached late still
 * flushes its queue.
 */
package com.welnetra.base.ipc;

import android.os.Message;

public abstract class Connection{
	protected BaseChannelHandler handler;
	private boolean connecting = false;
	private boolean connected = false;

	public static final int CONNECT=-1;

	public abstract boolean send(Message msg);

	public void setHandler(BaseChannelHandler handler){
		this.handler=handler;

		if(handler!=null&&connected){
			handler.sendEmptyMessage(CONNECT);
		}
	}

	public boolean isConnecting(){
		return connecting;
	}

	public boolean isConnected(){
		return connected;
	}

	protected void beginConnecting(){
		connecting=true;
	}

	protected void abortConnecting(){
		if(connecting){
			connecting=false;
			connected=false;
		}
	}

	protected void markConnected(){
		if(!connected){
			connected=true;

			if(handler!=null){
				handler.sendEmptyMessage(CONNECT);
			}
		}
	}

	protected void dispatch(Message msg){
		if(handler!=null){
			// Copies the message because the incoming one is recycled as soon as its own
			// handleMessage returns.
			handler.sendMessage(Message.obtain(msg));
		}
	}
}
