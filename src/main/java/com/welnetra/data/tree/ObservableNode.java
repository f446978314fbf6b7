/*
 * Tree node that reports changes in its range to its own observers and then to each ancestor,
 * shifting offsets into each ancestor's coordinates. A collapsed node stops the report at its own
 * level, so neither its observers nor anything above it hears the change. Observers attach through
 * the dispatcher that updateOffsets returns; it is created on the first call, with the node as
 * sender.
 */
package com.welnetra.data.tree;

import com.welnetra.base.collection.WeightedNode;
import com.welnetra.data.event.ChangeDispatcher;

public abstract class ObservableNode<T extends ObservableNode<T>> extends WeightedNode<T> {

    private ChangeDispatcher<T, TreeObserver<T>> observers;


    @Override
    protected void notifyChange(int type, int... offsets/*before,after...*/) {
        if (isCollapsed()) return;

		// a change with one empty range becomes an insertion or a removal of the other range
		if (type == 6) {
			int oldStart = offsets[0];
			int oldEnd = offsets[1];
			int newStart = offsets[2];
			int newEnd = offsets[3];
			if (oldStart == -1 && newStart == -1) return;
			if (oldStart == -1) {
				// For example, offsets -1,-1,3,5 become type 1 with start 3 and count 5-3+1=3.
				type = 1;
				offsets[0] = newStart;
				offsets[1] = newEnd-newStart+1;
			}
			else if (newStart == -1) {
				type = 2;
				offsets[0] = oldStart;
				offsets[1] = oldEnd-oldStart+1;
			}
		}

        if (observers != null) {
            switch (type) {
				case 5:
					observers.recordEvent(offsets[0]-1);
					observers.recordEvent(offsets[1]);
					observers.recordEvent(offsets[2]);
					observers.flush(3);
					break;
				case 6:
					observers.recordEvent(offsets[0]-1);
					observers.recordEvent(offsets[1]-1);
					observers.recordEvent(offsets[2]-1);
					observers.recordEvent(offsets[3]-1);
					observers.flush(4);
					break;
                case 7:
                    observers.flush(6);
                    break;
                default:
                    // Offsets arrive one-based and listeners get a zero-based first and last
                    // index: start 3 with count 3 gives 2 and 4.
                    int start = offsets[0]-1;
                    int end = offsets[1]+start-1;
                    observers.recordEvent(start);
                    observers.recordEvent(end);
                    switch (type) {
                        case 1:
                            observers.flush(1);
                            break;
                        case 2:
                            observers.flush(2);
                            break;
                        case 3:
                            observers.flush(101);
                            break;
                        case 4:
                            observers.flush(102);
                            break;
                    }
                    break;
            }
        }
        if (parent != null) {
            if (type != 7) {
                // The offsets array is changed in place before it is passed up, so a caller must
                // not reuse it. For type 6 all four entries are shifted; for other types only the
                // first entry moves and the rest pass up unchanged.
                int offset = parent.offsets.get(parent.children.indexOf(this));
				if (type == 6) {
					offsets[0] += offset;
					offsets[1] += offset;
					offsets[2] += offset;
					offsets[3] += offset;
				}
				else offsets[0] += offset;
            }
            parent.notifyChange(type, offsets);
        }
    }


    public ChangeDispatcher<T, TreeObserver<T>> updateOffsets() {
        if (observers == null) {
            observers = new ChangeDispatcher<>(this);
        }
        return observers;
    }
}
