/*
 * Snapshot of a message sent while disconnected; toMessage rebuilds it with the receiver key as
 * arg2, matching dispatch. The Bundle is kept by reference, not copied.
 */
package com.welnetra.base.ipc;

import android.os.Bundle;
import android.os.Message;

class PendingMessage{
    final int arg2, what, arg1;
    final Bundle data;

    public PendingMessage(int arg2, int what, int arg1, Bundle data){
        this.what=what;
        this.arg1=arg1;
        this.arg2=arg2;
        this.data=data;
    }

    public Message toMessage(){
        Message msg=Message.obtain(null,what,arg1,arg2);
        msg.setData(data);
        return msg;
    }
}
