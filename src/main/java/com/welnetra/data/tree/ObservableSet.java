/*
 * HashSet that reports real changes through an optional notifier: code 1 for additions, 2 for
 * removals and 5 for clearing, each sent after the set has changed. Single-element calls send the
 * element with the event. Bulk calls buffer each changed element and send one event at the end.
 * Calls that change nothing send nothing.
 */
package com.welnetra.data.tree;

import com.welnetra.data.event.ChangeNotifier;

import java.util.Collection;
import java.util.HashSet;

public class ObservableSet<E> extends HashSet<E> {

    private ChangeNotifier<E> notifier;

    @Override
    public boolean add(E object) {
        if (super.add(object)) {
            ChangeNotifier.fireEventWith(notifier, 1, object);
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        boolean result = false;
        ChangeNotifier<E> notifier = this.notifier;
        for (E o: collection) {
            // Because membership is checked first, a duplicate inside the argument is recorded
            // once, since its second copy is already in the set.
            if (!this.contains(o)) {
                if (notifier != null) notifier.recordItem(o);
                super.add(o);
                result = true;
            }
        }
        if (result) {
            ChangeNotifier.fireEvent(notifier, 1);
        }
        return result;
    }

    @Override
    public boolean remove(Object object) {
        if (super.remove(object)) {
            ChangeNotifier.fireEventWith(notifier, 2, (E) object);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean result = false;
        ChangeNotifier<E> notifier = this.notifier;
        for (Object o: collection) {
            if (super.contains(o)) {
                result = true;
                super.remove(o);
                if (notifier != null) notifier.recordItem((E) o);
            }
        }
        if (result) {
            ChangeNotifier.fireEvent(notifier, 2);
        }
        return result;
    }

    @Override
    public void clear() {
        if (!isEmpty()) {
            super.clear();
            ChangeNotifier.fireEvent(notifier, 5);
        }
    }
}
