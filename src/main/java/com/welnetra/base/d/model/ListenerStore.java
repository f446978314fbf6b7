/*
 * Array storage shared by the strong and weak stores. Removal only nulls a slot, so size counts
 * used slots including emptied ones, and iterators compact them later. iterationDepth counts open
 * iterations, so only an outermost iteration moves entries.
 */
package com.welnetra.base.d.model;

import java.util.Arrays;

public abstract class ListenerStore<E> implements Iterable<E>{
    Object[] items=new Object[8];
    int size;

    int iterationDepth;

    protected ListenerStore(){
    }

    protected final void clear(){
        if(size!=0){
            Arrays.fill(items,0,size,null);
            size=0;
        }
    }

    protected boolean isWeak(){
        return false;
    }

    protected abstract void add(Object listener);

    protected abstract void remove(Object listener);

    protected abstract boolean contains(Object listener);

    public abstract boolean isEmpty();
}
