/*
 * Tree node whose selection spreads down to every descendant and up through its ancestors. A
 * parent is selected only while all of its children are, and is deselected when any child is not.
 * Each change fires an event carrying the node to the listeners in attachments. It relies on the
 * children and parent fields inherited from ObservableNode.
 */
package com.welnetra.ui.tree;

import com.welnetra.base.d.model.WeakArgEventSource;
import com.welnetra.data.tree.ObservableNode;

import java.util.Iterator;

public abstract class TreeNode<E extends TreeNode<E>> extends ObservableNode<E> {

    boolean selected;

    private WeakArgEventSource<E, Object> attachments;

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Sets the state of this node and all its children.
     * The parent becomes selected when all its children are selected, and deselected otherwise.
     */
    public final void setSelected(boolean selected) {
        updateSelected(selected, true);
    }

    /**
     * True if this node or any direct child is selected. Only one level is checked.
     */
    public final boolean isChildrenSelected() {
        if (selected) {
            return true;
        }

        for (TreeNode node : children) {
            if (node.isSelected()) {
                return true;
            }
        }
        return false;
    }

    protected final void updateSelected(boolean newValue, boolean updateChildren) {
        if (this.selected != newValue) {
            this.selected = newValue;

            // In a downward cascade the parent already holds newValue, so each child skips the
            // upward step below.
            if (updateChildren && children != null) {
                for (TreeNode node : children) {
                    node.updateSelected(newValue, true);
                }
            }

            if (parent != null) {
                // The parent is updated without updateChildren, so its other children keep their
                // state. With children A and B, selecting A leaves the parent unselected.
                // Selecting B then selects the parent and continues upward. Deselecting either
                // child deselects the parent.
                if (newValue != ((TreeNode)parent).selected) {
                    boolean allSelected = newValue;
                    if (newValue) {
                        for (TreeNode node : ((TreeNode<?>)parent).children) {
                            if (!node.selected) {
                                allSelected = false;
                                break;
                            }
                        }
                    }

                    ((TreeNode)parent).updateSelected(allSelected, false);
                }
            }

            // Fires only after the children and ancestors have been updated.
            onSelectedChanged();
        }
    }

    protected void onSelectedChanged() {
        WeakArgEventSource.fire(attachments, (E) this, 0);
    }

    /**
     * Created lazily on first access. Until then, onSelectedChanged has no listeners to notify.
     */
    public final WeakArgEventSource<E, Object> getAttachments() {
        if (attachments == null) {
            attachments = new WeakArgEventSource<E, Object>();
        }
        return attachments;
    }
}
