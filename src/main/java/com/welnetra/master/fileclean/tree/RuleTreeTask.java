/*
 * Deletes the files behind selected items and prunes emptied branches from the item tree.
 * walkNodes hands each root's children, or the root itself when it has none, to checkNode, whose
 * successful deletions reach onNode through publishProgress. After success the item is detached
 * and its empty ancestors are removed up to the callback's root. The returned code reaches
 * onResult: 0 on success, -1 after any failed deletion, 2 if cancelled.
 */
package com.welnetra.master.fileclean.tree;

import com.welnetra.base.Asserts;
import com.welnetra.base.task.SimpleTask;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.base.item.AppItem;

import java.util.Collection;

public class RuleTreeTask extends SimpleTask {
    private final RuleTreeCallback callback;

    public RuleTreeTask(RuleTreeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object param) {
        //noinspection unchecked
        return walkNodes((Collection<AppItem>) param);
    }

    @Override
    protected void onPostExecute(Object result) {
        Integer r = (Integer) result;
        notifyResult(r);
    }

    @Override
    protected void onProgressUpdate(Object node) {
        AppItem n = (AppItem) node;
        notifyNode(n);
    }

    // Deletes the file at the node's path (key 4) and publishes the node on success.
    private boolean checkNode(AppItem node) {
        boolean res;
        String path = node.getValue(4, "");
        if (StringUtils.isEmpty(path)) {
            Asserts.checkState(false);
            res = false;
        } else {
            res = FileUtils.deleteRecursively(path);
            if (res) {
                publishProgress(node);
            }
        }
        return res;
    }

    protected Integer walkNodes(Collection<AppItem> roots) {
        int res = 0;
        // Shared across all roots: after the first failure it stays false, so later roots are
        // still deleted but no longer pruned from the tree.
        boolean passState = true;
        for (AppItem node : roots) {
            if (isCancelled()) {
                // Cancellation returns 2 at once, even when a failure was already recorded.
                return 2;
            }
            // A root with children has only its children's paths deleted, never its own.
            if (node.getChildCount() != 0) {
                for (int i = 0; i < node.getChildCount(); ++i) {
                    if (isCancelled()) {
                        return 2;
                    }
                    AppItem child = node.getChild(i);
                    passState &= checkNode(child);
                }
            } else {
                passState &= checkNode(node);
            }
            // Pruning needs the callback, since its getRoot() is where the climb stops.
            if (passState && null != callback) {
                // Check if need to remove the parents
                AppItem lower = node.getParent();
                if (null != lower) {
                    // The item is always detached from its parent, and the parent is checked
                    // further only when it is not the callback's root; e.g. for root > app > file,
                    // deleting file detaches it, then app is detached once it has no children
                    // left, stopping at root.
                    lower.removeChild(node);
                    if (lower == callback.getRoot()) {
                        continue;
                    }
                    node = lower; // Update
                } else {
                    continue;
                }

                // Climbs while the current item is empty, detaching it; it stops at the first item
                // that still has children, at the root, or at an item with no parent.
                while (null != (lower = node.getParent())) {
                    if (node.getChildCount() == 0) {
                        lower.removeChild(node);
                        if (lower == callback.getRoot()) {
                            break;
                        }
                        node = lower; // Update
                    } else {
                        break;
                    }
                }
            }
        }
        if (!passState) {
            res = -1;
        }
        return res;
    }

    protected void notifyNode(AppItem node) {
        if (null != callback) {
            callback.onNode(node);
        }
    }

    protected void notifyResult(Integer res) {
        if (null != callback) {
            callback.onResult(res);
        }
    }
}
