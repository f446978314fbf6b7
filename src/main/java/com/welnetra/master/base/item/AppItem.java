package com.welnetra.master.base.item;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.base.d.model.SimpleEventSource;
import com.welnetra.data.event.ChangeDispatcher;
import com.welnetra.data.tree.ObservableNode;
import com.welnetra.data.tree.TreeObserver;

import java.util.Collections;
import java.util.Comparator;

/**
 * A row of the file clean and app manager lists: type -1 is the root, 0 a leaf and 1 a group.
 * Values sit in numbered slots, e.g. 0 package, 1 label, 2 icon, 3 size, 4 path.
 */
public class AppItem extends ObservableNode<AppItem> {
    public final int type;
    private Object[] values;
    private boolean selected;
    private boolean marked;
    private SimpleEventSource<AppItem, Object> listeners;
    private ObjectEventSource notifier;

    public AppItem(int type) {
        this.type = type;
    }

    /**
     * Returns the value in the slot, or defValue when the slot is empty or holds null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(int key, T defValue) {
        if (values == null || key >= values.length || values[key] == null) {
            return defValue;
        }
        return (T) values[key];
    }

    /**
     * Stores the value and tells the notifier's listeners event 0 with the slot under key 0.
     */
    public void setValue(int key, Object value) {
        if (values == null || key >= values.length) {
            Object[] grown = new Object[Math.max(16, key + 1)];
            if (values != null) {
                System.arraycopy(values, 0, grown, 0, values.length);
            }
            values = grown;
        }
        values[key] = value;
        if (notifier != null) {
            PooledIntMap map = PooledIntMap.obtain().put(0, key);
            notifier.fire(this, 0, map);
            map.recycle();
        }
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public AppItem getChild(int index) {
        return children.get(index);
    }

    public AppItem getParent() {
        return parent;
    }

    /**
     * Reorders the children and lays out their rows again; observers get a whole-list change.
     */
    public void sortChildren(Comparator<? super AppItem> comparator) {
        if (children == null || children.size() < 2) {
            return;
        }
        Collections.sort(children, comparator);
        layOutOffsets();
        notifyChange(7);
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A change tells the listeners event 0, then goes down to the children. Selecting passes over
     * marked children, so they stay as they are.
     */
    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            if (listeners != null) {
                listeners.fire(this, 0);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            AppItem child = children.get(i);
            if (!selected || !child.marked) {
                child.setSelected(selected);
            }
        }
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isExpanded() {
        return !isCollapsed();
    }

    public void setExpanded(boolean expanded) {
        setCollapsed(!expanded);
    }

    /**
     * Listeners of selection changes: event 0 with this item as sender.
     */
    public SimpleEventSource<AppItem, Object> getListeners() {
        if (listeners == null) {
            listeners = new SimpleEventSource<>();
        }
        return listeners;
    }

    /**
     * Listeners of value changes: event 0 with the slot under key 0.
     */
    public ObjectEventSource getNotifier() {
        if (notifier == null) {
            notifier = new ObjectEventSource();
        }
        return notifier;
    }

    /**
     * The tree observers of this node; they hear of row changes below it.
     */
    public ChangeDispatcher<AppItem, TreeObserver<AppItem>> getObservable() {
        return updateOffsets();
    }
}
