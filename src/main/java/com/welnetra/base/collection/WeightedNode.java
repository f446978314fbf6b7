package com.welnetra.base.collection;

import java.util.ArrayList;

/**
 * A tree node that is shown as a flat list: the node itself, then the rows of its children unless
 * it is collapsed. Positions count in the node's own coordinates, where the node is 0 and its
 * first child is 1; offsets holds the position of each child.
 */
public abstract class WeightedNode<T extends WeightedNode<T>> {
    public T parent;
    public ArrayList<T> children;
    public IntList offsets;
    /** The rows below this node when it is expanded. */
    private int count;
    private boolean collapsed;

    /**
     * Hook for structure changes. Types: 1 rows inserted, 2 rows removed (start, count); 3 rows
     * shown by expanding, 4 rows hidden by collapsing (start, count). Positions are in this node's
     * coordinates.
     */
    protected void notifyChange(int type, int... offsets) {
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * The position of the last visible row below this node, which is also their count.
     */
    public int getLastIndex() {
        return collapsed ? 0 : count;
    }

    /**
     * The node shown at the given 0-based row below this node, or null if there is none.
     */
    public T findNode(int index) {
        if (index < 0 || index >= getLastIndex()) return null;
        int position = index + 1;
        int low = 0, high = children.size() - 1;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (offsets.get(mid) <= position) low = mid;
            else high = mid - 1;
        }
        T child = children.get(low);
        int inner = position - offsets.get(low);
        return inner == 0 ? child : child.findNode(inner - 1);
    }

    public void addChild(T child) {
        insertChild(children == null ? 0 : children.size(), child);
    }

    public void insertChild(int index, T child) {
        if (children == null) {
            children = new ArrayList<>();
            offsets = new IntList();
        }
        child.parent = self();
        children.add(index, child);
        int rows = child.rows();
        resize(rows);
        notifyChange(1, offsets.get(index), rows);
    }

    public boolean removeChild(T child) {
        int index = children == null ? -1 : children.indexOf(child);
        if (index < 0) return false;
        int position = offsets.get(index);
        children.remove(index);
        child.parent = null;
        int rows = child.rows();
        resize(-rows);
        notifyChange(2, position, rows);
        return true;
    }

    public void clearChildren() {
        if (children == null || children.isEmpty()) return;
        for (T child : children) {
            child.parent = null;
        }
        children.clear();
        int rows = count;
        resize(-rows);
        if (rows > 0) notifyChange(2, 1, rows);
    }

    /**
     * Collapsing tells of the hidden rows before the node is collapsed, since a collapsed node
     * tells nothing.
     */
    public void setCollapsed(boolean collapsed) {
        if (this.collapsed == collapsed) return;
        int rows = count;
        if (collapsed) {
            if (rows > 0) notifyChange(4, 1, rows);
            this.collapsed = true;
            if (parent != null) parent.resize(-rows);
        } else {
            this.collapsed = false;
            if (parent != null) parent.resize(rows);
            if (rows > 0) notifyChange(3, 1, rows);
        }
    }

    /** The rows this node takes in its parent's list. */
    int rows() {
        return 1 + getLastIndex();
    }

    /**
     * Lays out the children's offsets again after the rows below this node changed by delta, and
     * hands the change on to the ancestors while it is visible to them.
     */
    void resize(int delta) {
        layOutOffsets();
        count += delta;
        if (!collapsed && parent != null) parent.resize(delta);
    }

    /**
     * Sets each child's position from the rows of the children before it.
     */
    protected void layOutOffsets() {
        offsets.clear();
        int position = 1;
        for (T child : children) {
            offsets.add(position);
            position += child.rows();
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
