/*
 * Subscriber list for a DirtyTrackedData that replays the dirty state. A subscriber added after
 * the owner was marked dirty gets onEvent at once, not only on the next change.
 */
package com.welnetra.data;

import com.welnetra.base.d.model.ElementAdapter;
import com.welnetra.base.d.model.Subscriber;

public class DataTracker extends ElementAdapter {
    final DirtyTrackedData owner;

    public DataTracker(DirtyTrackedData target) {
        this.owner = target;
    }

    @Override
    public void addItem(Subscriber obj) {
        notifyListener(obj);
    }

    public void notifyListener(Subscriber subscriber) {
        super.addItem(subscriber);
        if (this.owner.dirty) {
            subscriber.onEvent();
        }
    }
}
