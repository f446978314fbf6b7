package com.welnetra.base.ipc;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welnetra.base.AppContext;
import com.welnetra.base.d.model.ElementAdapter;

public class BoundServiceConnection extends Connection{
    /**
     * Binding callbacks. They set the messenger and the reply thread on this object.
     */
    private ServiceConnection connection=new BoundServiceConnection$1(this);

    final Class<?> serviceClass;
    Messenger messenger;
    private boolean bound;
    ElementAdapter connectCallbacks;
    ElementAdapter disconnectCallbacks;

    HandlerThread thread;
    ReplyHandler replyHandler;
    Messenger replyMessenger;

    public BoundServiceConnection(Class<?> serviceClass){
        this.serviceClass=serviceClass;
    }

    /**
     * Returns null when bindService refuses. While already connecting, it skips binding and
     * returns this.
     */
    public BoundServiceConnection bind(boolean useStartService){
        if(!isConnecting()){
            Intent intent=new Intent(AppContext.getAppContext(),serviceClass);

            // Starting the service as well keeps it running after unbind.
            if(useStartService){
                AppContext.getAppContext().startService(intent);
            }

            if(!AppContext.getAppContext().bindService(intent,connection,Context.BIND_AUTO_CREATE)){
                return null;
            }
            bound=true;
        }

        return this;
    }

    public void unbind(){
        // Acts only while bound or connecting. The system does not call onServiceDisconnected for our own
        // unbind.
        boolean wasConnecting=isConnecting();
        if(bound||wasConnecting){
            bound=false;
            AppContext.getAppContext().unbindService(connection);
            if(wasConnecting){
				// report the disconnect ourselves
				connection.onServiceDisconnected(null);
            }
        }
    }

    @Override
    public boolean send(Message msg){
        // Without a messenger, or if the send throws, the message is recycled and false returned.
        if(messenger!=null){
            try{
                messenger.send(msg);
                return true;
            }catch(RemoteException e){
				// ignored; the message is recycled below
            }
        }

        msg.recycle();
        return false;
    }

	/**
	 * Created lazily on first request and kept across reconnects.
	 */
	public ElementAdapter getConnectCallbacks(){
		if(connectCallbacks==null){
			connectCallbacks=new ElementAdapter();
		}

		return connectCallbacks;
	}
}
