/*
 * Delivers an int event code with an optional sender and argument to every registered Listener,
 * newest first, because the stores are walked from their last slot down. The fire overloads fill a
 * missing sender or argument with null, and the static forms do nothing when the source is null.
 * addListenerWithArgs registers a listener and then, through the optional ArgProvider, can at once
 * replay the current argument for chosen event codes.
 */
package com.welnetra.base.d.model;

import com.welnetra.base.event.ValueHolder;

public abstract class ArgEventSource<Sender,Arg> extends EventSource<Listener<Sender,Arg>>{
	ArgEventSource(boolean weak){
		super(weak);
	}

	public void fire(int event){
		fire((Sender)null,event,null);
	}

	public void fire(int event,Arg arg){
		fire((Sender)null,event,arg);
	}

	public void fire(Sender sender,int event){
		fire(sender,event,null);
	}

	public void fire(Sender sender,int event,Arg arg){
		for(Listener<Sender,Arg> listener:listeners){
			listener.onEvent(sender,event,arg);
		}
	}

	public static<S,A> void fire(ArgEventSource<S,A> source,int event){
		fire(source,null,event,null);
	}

	public static<S,A> void fire(ArgEventSource<S,A> source,int event,A arg){
		fire(source,null,event,arg);
	}

	public static<S,A> void fire(ArgEventSource<S,A> source,S sender,int event){
		fire(source,sender,event,null);
	}

	public static<S,A> void fire(ArgEventSource<S,A> source,S sender,int event,A arg){
		if(source!=null){
			source.fire(sender,event,arg);
		}
	}

	private ArgProvider<Sender,Arg> argProvider;

	public void setArgProvider(ArgProvider<Sender,Arg> argProvider){
		this.argProvider=argProvider;
	}

	public void addListenerWithArgs(Listener<Sender,Arg> listener,int... values){
		super.addListener(listener);

		ArgProvider<Sender,Arg> argProvider=this.argProvider;
		if(argProvider!=null){
			// One holder serves every code; flag.value is reset before each provide call, so a
			// true left by an earlier code cannot deliver the next one.
			ValueHolder<Boolean> flag=new ValueHolder<>();

			for(int v:values){
				flag.value=false;
				Arg arg=argProvider.provide(v,flag);
				if(flag.value){
					listener.onEvent(argProvider.sender,v,arg);
				}
				argProvider.onDelivered(arg);
			}
		}
	}
}
