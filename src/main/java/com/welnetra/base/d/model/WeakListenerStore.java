/*
 * Holds each listener through a WeakReference, so a listener that nothing else references can be
 * collected and then drops out without notice. A cleared reference counts as an empty slot:
 * isEmpty and contains skip it, and WeakIterator compacts it away. Equality is by equals on the
 * referent.
 */
package com.welnetra.base.d.model;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class WeakListenerStore<E> extends ListenerStore<E>{
    @Override
    protected boolean isWeak(){
        return true;
    }

    @Override
    protected void add(Object listener){
        Object[] arr=items;
        int s=size;

        if(s==arr.length){
            // Same growth as the strong store: 8 slots become 12, then 18.
            int expandBy=s<6?12:s>>1;
            arr=new Object[s+expandBy];
            System.arraycopy(items,0,arr,0,s);
            items=arr;
        }

        // The wrapper is what fills the slot, so remove and contains must unwrap it before
        // comparing.
        arr[s]=new WeakReference(listener);
        size=s+1;
    }

    @Override
    protected void remove(Object listener){
        if(listener!=null){
            Object[] arr=items;

            for(int i=size-1;i>=0;--i){
                WeakReference weakListener=(WeakReference)arr[i];
                if(weakListener!=null&&listener.equals(weakListener.get())){
                    arr[i]=null;
                }
            }
        }
    }

    @Override
    public boolean isEmpty(){
        Object[] arr=items;

        for(int i=size-1;i>=0;--i){
            WeakReference listener=(WeakReference)arr[i];
            if(listener!=null&&listener.get()!=null){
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
                WeakReference<?> weakListener=(WeakReference<?>)arr[i];
                if(weakListener!=null&&listener.equals(weakListener.get())){
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public Iterator<E> iterator(){
        ++iterationDepth;
        return new WeakIterator(this);
    }
}
