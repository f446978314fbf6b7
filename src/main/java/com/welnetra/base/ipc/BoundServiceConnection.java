/*
 * Client end of a Messenger connection to a local service class. bind can start the service and
 * then binds it through the app context. BindingCallbacks wraps the returned binder, marks the
 * connection connected and fires connectCallbacks. If a channel handler is attached by then, it
 * also starts a HandlerThread whose ReplyHandler takes the service's replies, and sends CONNECT
 * carrying that reply Messenger so the service can answer. On disconnection the thread stops, the
 * connection flags are reset and disconnectCallbacks fire.
 */
package com.welnetra.base.ipc;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welnetra.base.AppContext;
import com.welnetra.base.d.model.ElementAdapter;
import com.welnetra.base.util.SdkVersion;

public class BoundServiceConnection extends Connection{
    private ServiceConnection connection=new BindingCallbacks(this);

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
     * Returns null when bindService fails and this otherwise; while already connecting it binds
     * nothing again.
     */
    public BoundServiceConnection bind(boolean useStartService){
        if(!isConnecting()){
            Intent intent=new Intent(AppContext.getAppContext(),serviceClass);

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

    /**
     * Before onServiceConnected, or after a disconnect, messenger is null, so the message is
     * recycled and false is returned.
     */
    @Override
    public boolean send(Message msg){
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

	public ElementAdapter getConnectCallbacks(){
		if(connectCallbacks==null){
			connectCallbacks=new ElementAdapter();
		}

		return connectCallbacks;
	}

    static class BindingCallbacks implements ServiceConnection{
        final BoundServiceConnection owner;

        BindingCallbacks(BoundServiceConnection owner){
            super();
            this.owner=owner;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder){
            // The Messenger is set before markConnected, so the queued messages flushed when the
            // handler sees CONNECT, and any send made once isConnected is true, can use it.
            owner.messenger = new Messenger(binder);
            owner.beginConnecting();
            owner.markConnected();
            ElementAdapter.fireIfPresent(owner.connectCallbacks);
            // Replies are received only if a handler was attached when the service connected; a
            // later setHandler does not start this thread.
            if(owner.handler!=null){
                owner.thread=new HandlerThread(owner.serviceClass.getName()+"Connector");
                owner.thread.start();
                owner.replyHandler=new ReplyHandler(owner,owner.thread);
                owner.replyMessenger=new Messenger(owner.replyHandler);

                Message msg=Message.obtain();
                msg.what= Connection.CONNECT;
                msg.replyTo=owner.replyMessenger;

                try{
                    owner.messenger.send(msg);
                }catch(RemoteException e){
                    msg.recycle();
                }
            }
        }

        @TargetApi(18)
        @Override
        public void onServiceDisconnected(ComponentName name){
            // Guarded by messenger, so a second call does nothing.
            if(owner.messenger!=null){
                owner.messenger=null;

                if(owner.thread!=null){
                    // quitSafely still handles replies already queued on the thread; quit, the
                    // only choice below API 18, discards them.
                    if(SdkVersion.isSdkAtLeast(18)){
                        owner.thread.quitSafely();
                    }else{
                        owner.thread.quit();
                    }

                    owner.thread=null;
                    owner.replyHandler=null;
                    owner.replyMessenger=null;
                }

                owner.abortConnecting();
                ElementAdapter.fireIfPresent(owner.disconnectCallbacks);
            }
        }
    }
}
