/*
 * Walks a StrongListenerStore from its last slot down, skipping nulled slots. Skipped slots are
 * squeezed out only when this is the sole open iteration, and iterationDepth drops once hasNext
 * reports the end.
 */
package com.welnetra.base.d.model;

import java.util.Arrays;
import java.util.Iterator;

class StrongIterator implements Iterator{
	private int cursor;
	final StrongListenerStore store;

	StrongIterator(StrongListenerStore store){
		this.store=store;
		cursor=store.size-1;
	}

	@Override
	public boolean hasNext(){
		if(cursor<store.size){
			int newCursor=cursor;
			while(newCursor>=0&&store.items[newCursor]==null){
				--newCursor;
			}

			// Example: size 5 holding A,B,null,null,E, cursor 3 after returning E; newCursor is 1
			// and offset 2, so E moves to slot 2, slots 3 and 4 are nulled and size becomes 3.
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
		return store.items[cursor--];
	}

	@Override
	public void remove(){
		store.items[cursor+1]=null;
	}
}
