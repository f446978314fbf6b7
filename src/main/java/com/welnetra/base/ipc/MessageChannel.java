/*
 * Routes messages between Receivers and one Connection under a process-wide channel id; forId
 * returns the single channel for an id and creates it on first use. attach installs a
 * ChannelHandler on the connection. Each Receiver registers under a token whose hashCode becomes
 * its key and travels as arg2, so the other side's ChannelHandler picks the receiver registered
 * with the same token. Sends made while disconnected are queued if the receiver asked for that,
 * and flushed on CONNECT.
 */
package com.welnetra.base.ipc;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import com.welnetra.base.Asserts;

import java.util.ArrayList;

public final class MessageChannel{
    /**
     * Static, so a channel id names the same instance across the whole process.
     */
    private static SparseArray<MessageChannel> channels=new SparseArray<>();

    public final int id;
    Connection connection;
    final SparseArray<Receiver> receivers=new SparseArray<>();

    ArrayList<PendingMessage> pendingMessages;

    private MessageChannel(int id){
        this.id=id;

    }

    public static MessageChannel forId(int id){
        MessageChannel channel=channels.get(id);
        if(channel==null){
            channel=new MessageChannel(id);
            channels.put(id,channel);
        }
        return channel;
    }

    public void attach(Connection connection){
        Asserts.checkArgument(connection!=null);
        Asserts.checkState(this.connection!=connection);

        this.connection=connection;
        connection.setHandler(new ChannelHandler(this));
    }

    public void detach(){
        if(connection!=null){
            connection.setHandler(null);
        }
        connection=null;
    }

    public void register(String token,Receiver receiver){
        // Registering again on the same channel does nothing; a receiver owned by another channel
        // fails the check.
        Asserts.checkArgument(receiver.channel==null||receiver.channel==this);

        if(receiver.channel!=this){
            int key=token.hashCode();
            receivers.append(key,receiver);
            receiver.key=key;
            receiver.channel=this;
        }
    }

    public void unregister(Receiver receiver){
        Asserts.checkState(receiver.channel==null||receiver.channel==this);

        if(receiver.channel!=null){
            // Queued messages for this receiver are dropped, so a later flush does not send on its
            // behalf.
            removePendingFor(receiver.key);
            receivers.remove(receiver.key);
            receiver.key=0;
            receiver.channel=null;
        }
    }

    void dispatch(int key,int what,int arg1,Bundle data,boolean queueIfNoConnection){
        // Sends only while connected; with no live connection and queuing off, the message is
        // dropped.
        if(connection!=null&&connection.isConnected()){
            Message msg=Message.obtain(null,what,arg1,key);
            msg.setData(data);
            connection.send(msg);
        }else if(queueIfNoConnection){
            if(pendingMessages==null){
                pendingMessages=new ArrayList<>();
            }

            pendingMessages.add(new PendingMessage(key,what,arg1,data));
        }
    }

    private void removePendingFor(int arg2){
        if(pendingMessages!=null){
            // Walks backwards so that removing an entry does not shift entries still to be
            // checked.
            for(int i=pendingMessages.size()-1;i>=0;i--){
                if(pendingMessages.get(i).arg2==arg2){
                    pendingMessages.remove(i);
                }
            }
        }
    }
}
