package com.welnetra.base.ipc;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welnetra.base.d.model.ElementAdapter;
import com.welnetra.base.util.SdkVersion;

/**
 * The system calls these on the main thread.
 */
class BoundServiceConnection$1 implements ServiceConnection{
    final BoundServiceConnection owner;

    BoundServiceConnection$1(BoundServiceConnection owner){
        super();
        this.owner=owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder){
        owner.messenger = new Messenger(binder);
        // beginConnecting must come first so that abortConnecting, which only acts while
        // connecting, can later reset the connected flag.
        owner.beginConnecting();
        owner.markConnected();
        // CONNECT is already posted to the handler, but it runs asynchronously, after these
        // callbacks.
        ElementAdapter.fireIfPresent(owner.connectCallbacks);
        // The reply thread and handshake are set up only if a handler is attached now.
        if(owner.handler!=null){
            owner.thread=new HandlerThread(owner.serviceClass.getName()+"Connector");
            owner.thread.start();
            owner.replyHandler=new ReplyHandler(owner,owner.thread);
            owner.replyMessenger=new Messenger(owner.replyHandler);

            // replyTo tells the service side where to send replies. BinderHandler stores it.
            Message msg=Message.obtain();
            msg.what= Connection.CONNECT;
            msg.replyTo=owner.replyMessenger;

            try{
                owner.messenger.send(msg);
            }catch(RemoteException e){
                // If the handshake send fails, the message is only recycled.
                msg.recycle();
            }
        }
    }

    @TargetApi(18)
    @Override
    public void onServiceDisconnected(ComponentName name){
        // The null check makes repeat calls a no-op, so unbind's manual call and a later system
        // call fire the callbacks once.
        if(owner.messenger!=null){
            owner.messenger=null;

            if(owner.thread!=null){
                // quitSafely (API 18+) lets queued replies drain. quit drops them.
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
