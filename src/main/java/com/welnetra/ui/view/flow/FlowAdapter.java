/*
 * Base adapter that supplies a one-axis item sequence to FlowLayout: item count, per-item length
 * and a leading margin per index. From these it derives positions in pixels, such as total content
 * length, the start offset of a position and a hit test from an offset back to an item. It also
 * lazily owns an ObjectEventSource.
 */
package com.welnetra.ui.view.flow;

import com.welnetra.base.d.model.ObjectEventSource;

public abstract class FlowAdapter {

    private ObjectEventSource observable;

    /**
     * Returns 0 unless overridden; FlowLayout uses the result as the pool key for views at
     * non-fixed positions.
     */
    public int getItemSpacing(int position) {
        return 0;
    }

    /**
     * Sums margin(i) plus length(i) for each item, then adds margin(count) as a trailing gap;
     * lengths 10 and 20 with every margin 5 give 5+10+5+20+5 = 45.
     */
    public int computeTotalLength() {
        int count = getItemCount();
        int length = 0;
        for (int i = 0; i < count; i++) {
            length += getItemMarginStart(i);
            length += getItemLength(i);
        }
        length += getItemMarginStart(count);
        return length;
    }

    /**
     * Returns {position, start offset} of the first item whose running end, including its own
     * margin, exceeds key, or null past the last item; for the example above, key 12 gives {0, 5}
     * and key 30 gives {1, 20}.
     */
    public int[] findItemAt(int key) {
        int itemCount = getItemCount();
        int totalLength = 0;
        for (int i = 0; i < itemCount; i++) {
            int itemLength = getItemLength(i);
            totalLength += itemLength;
            totalLength += getItemMarginStart(i);
            if (totalLength > key) {
                return new int[]{i, totalLength - itemLength};
            }
        }
        return null;
    }

    /**
     * Margin(0) plus length(i) and margin(i+1) for each earlier item; with no items it returns 0.
     */
    public int getItemStart(int position) {
        int itemCount = getItemCount();
        int total = 0;
        if (itemCount > 0) {
            total += getItemMarginStart(0);
            for (int i = 0; i < position; i++) {
                total += getItemLength(i);
                total += getItemMarginStart(i + 1);
            }
        }
        return total;
    }

    public abstract int getItemCount();

    public abstract int getItemLength(int position);

    public abstract int getItemMarginStart(int position);

    public abstract FlowItemView bindView(int position, FlowItemView view);

    ObjectEventSource getObservable() {
        if (observable == null) {
            observable = new ObjectEventSource();
        }
        return observable;
    }
}
