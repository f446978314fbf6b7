/*
 * The bound end of a connection. getBinder marks it connecting and lazily creates a Messenger over
 * a BinderHandler, which learns the client's reply Messenger from its CONNECT message. send uses
 * that reply Messenger, forgets it after a RemoteException, and recycles any message it could not
 * send.
 */
package com.welnetra.base.ipc;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class BinderConnection extends Connection{
	Messenger clientMessenger;
	private Messenger binderMessenger;

	public IBinder getBinder(){
		beginConnecting();

		if(binderMessenger==null){
			binderMessenger=new Messenger(new BinderHandler(this));
		}

		return binderMessenger.getBinder();
	}

	@Override
	public boolean send(Message msg){
		if(clientMessenger!=null){
			try{
				clientMessenger.send(msg);
				return true;
			}catch(RemoteException e){
				clientMessenger=null;
			}
		}

		msg.recycle();
		return false;
	}
}
