/*
 * Walks a WeakListenerStore from its last slot down, returning referents and skipping both nulled
 * slots and references whose listener was collected. Like the strong iterator, it compacts skipped
 * slots only when it is the sole open iteration, and it decrements iterationDepth when hasNext
 * reports the end.
 */
package com.welnetra.base.d.model;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;

class WeakIterator implements Iterator{
	private int cursor;
	final WeakListenerStore store;

	WeakIterator(WeakListenerStore store){
		this.store=store;
		cursor=store.size-1;
	}

	@Override
	public boolean hasNext(){
		if(cursor<store.size){
			int newCursor=cursor;
			while(newCursor>=0){
				WeakReference<?> listener=(WeakReference<?>)store.items[newCursor];
				if(listener!=null&&listener.get()!=null){
					break;
				}
				--newCursor;
			}

			if(cursor!=newCursor){
				if(store.iterationDepth==1){
					final int oldSize=store.size;
					int offset=cursor-newCursor;
					System.arraycopy(store.items,cursor+1,store.items,newCursor+1,oldSize-(cursor+1));
					Arrays.fill(store.items,oldSize-offset,oldSize,null);
					store.size-=offset;
				}

				cursor=newCursor;
			}

			if(newCursor>=0){
				return true;
			}
		}

		--store.iterationDepth;

		return false;
	}

	@Override
	public Object next(){
		return ((WeakReference<?>)store.items[cursor--]).get();
	}

	@Override
	public void remove(){
		// Nulls the slot of the element just returned, since next has already moved the cursor
		// past it.
		store.items[cursor+1]=null;
	}
}
