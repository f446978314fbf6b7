/*
 * Fires its own subscribers once, after every input Signal has fired at least once. The
 * constructor subscribes one InputSubscription per input, and onInputReady counts distinct ready
 * inputs. On the last one it detaches from all inputs, notifies and clears its subscribers, and
 * leaves allInstances. A null subscriptions array marks completion, after which addListener calls
 * new subscribers at once instead of storing them.
 */
package com.welnetra.base.d.model;

import java.util.ArrayList;

public class JoinedEventSource extends EventSource<Subscriber>{
	private InputSubscription[] subscriptions;
	private final Signal[] sources;

	private boolean[] ready;
	private int completedCount;

	/**
	 * Holds each instance strongly until it completes or loses its last listener. Unsynchronized.
	 */
	private static final ArrayList<JoinedEventSource> allInstances=new ArrayList<>();


	public JoinedEventSource(Signal... sources){
		super(false);
		allInstances.add(this);

		this.sources=sources;
		subscriptions=new InputSubscription[sources.length];
		ready=new boolean[sources.length];
		int index=0;
		for(Signal source:sources){
			subscriptions[index]=new InputSubscription(this,index);
			source.addListener(subscriptions[index]);
			index++;
		}
	}

	/**
	 * Repeat fires of one input are ignored: with three inputs, input 0 firing twice still leaves
	 * completedCount at 1. With no inputs this is never called, so the join never completes.
	 */
	protected void onInputReady(int index){
		if(!ready[index]){
			ready[index]=true;
			++completedCount;

			if(completedCount==sources.length){
				int index2=0;
				for(Signal source:sources){
					source.removeListener(subscriptions[index2++]);
				}

				subscriptions=null;
				ready=null;

				for(Subscriber listener:listeners){
					listener.onEvent();
				}

				clear();

				allInstances.remove(this);
			}
		}
	}

    @Override
    public void addListener(Subscriber listener){
        if(subscriptions==null){
            listener.onEvent();
        }else{
            super.addListener(listener);
        }
    }

    @Override
    public void removeListener(Subscriber listener){
        if(subscriptions!=null){
			super.removeListener(listener);
			if(listeners.isEmpty()){
				clear();
				allInstances.remove(this);
			}
        }
    }

    @Override
    public void clear(){
		super.clear();
        if(subscriptions!=null){
            int index=0;
            for(Signal source:sources){
                source.removeListener(subscriptions[index++]);
            }
        }
    }
}
