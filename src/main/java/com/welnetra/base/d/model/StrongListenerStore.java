/*
 * Holds listeners directly in the shared array and compares them with equals. add appends and
 * grows the array when full; remove nulls every equal slot without shrinking size; isEmpty and
 * contains scan only the used slots and skip nulls.
 */
package com.welnetra.base.d.model;

import java.util.Iterator;

class StrongListenerStore<E> extends ListenerStore<E>{
    @Override
    public void add(Object listener){
        Object[] arr=items;
        int s=size;

        if(s==arr.length){
            // Grows by half once at least 6 slots are used, otherwise by 12: a full default array
            // of 8 slots becomes 12, then 18.
            int expandBy=s<6?12:s>>1;
            arr=new Object[s+expandBy];
            System.arraycopy(items,0,arr,0,s);
            items=arr;
        }

        arr[s]=listener;
        size=s+1;
    }

    @Override
    protected void remove(Object listener){
        if(listener!=null){
            Object[] arr=items;

            for(int i=size-1;i>=0;--i){
                if(listener.equals(arr[i])){
                    arr[i]=null;
                }
            }
        }
    }

    @Override
    public boolean isEmpty(){
        Object[] arr=items;

        for(int i=size-1;i>=0;--i){
            if(arr[i]!=null){
                return false;
            }
        }

        return true;
    }

    @Override
    protected boolean contains(Object listener){
        if(listener!=null){
            Object[] arr=items;

            for(int i=size-1;i>=0;--i){
                if(listener.equals(arr[i])){
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public Iterator<E> iterator(){
        ++iterationDepth;
        return new StrongIterator(this);
    }
}
