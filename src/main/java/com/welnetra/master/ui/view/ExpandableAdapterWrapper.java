/*
 * Adapter that forwards every data, id and view call to a wrapped ExpandableListAdapter while
 * keeping its own record of which group positions are expanded. The record is updated whenever a
 * group view is built and whenever a group is expanded or collapsed, and isGroupExpanded reads it
 * back. Group views also pass through a step that makes a recycled view visible again when its tag
 * marks it as hidden earlier.
 */
package com.welnetra.master.ui.view;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

import mobi.dlclean.boost.R;

public class ExpandableAdapterWrapper extends BaseExpandableListAdapter {

    private ExpandableListAdapter delegate;

    /**
     * Keyed by group position; entries are overwritten as views are rebuilt or groups toggled, and
     * are never removed.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();

    public ExpandableAdapterWrapper(ExpandableListAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go straight to the delegate, so its change notifications reach the list
        // without passing through this wrapper.
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return delegate.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return delegate.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return delegate.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return delegate.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return delegate.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return delegate.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        // restore a recycled view that was hidden earlier
        if (convertView != null) {
            // Only a Boolean true tag restores visibility; a missing or non-Boolean tag leaves the
            // view as it is.
            Object o = convertView.getTag(R.id.tag_changed_visibility);
            if (null != o && (o instanceof Boolean)) {
                Boolean b = (Boolean) o;
                if (b.booleanValue()) {
                    convertView.setVisibility(View.VISIBLE);
                }
            }
            // The tag is cleared in every case, so the flag covers one reuse only and must be set
            // again each time the view is hidden.
            convertView.setTag(R.id.tag_changed_visibility, null);
        }

        // Records the state the list passes in, which keeps the record current even for a group
        // expanded before this wrapper saw an onGroupExpanded call.
        expandedStates.put(groupPosition, isExpanded);
        return delegate.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        return delegate.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return delegate.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        expandedStates.put(groupPosition, true);
        delegate.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        expandedStates.put(groupPosition, false);
        delegate.onGroupCollapsed(groupPosition);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return delegate.getCombinedGroupId(groupId);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return delegate.getCombinedChildId(groupId, childId);
    }

    public boolean isGroupExpanded(int groupPosition) {
        Boolean stored = expandedStates.get(groupPosition);
        // SparseBooleanArray.get returns false for a position never recorded, so an unknown group
        // reads as collapsed.
        return stored != null ? stored : false;
    }

}
