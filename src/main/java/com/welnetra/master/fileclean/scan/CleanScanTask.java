/*
 * Measures a collection of scan result items, sizing their files on disk and labelling each item,
 * and reports every finished item to a CleanScanCallback. doInBackground runs scanNodes, which
 * calls measureNode for each item; measureNode sums the sizes of its children through
 * sumChildSizes or measureLeaf, picks the root the item belongs under and publishes a (new bytes,
 * root, item) Triple. onProgressUpdate passes each Triple to callback.onEntry, and onPostExecute
 * passes the code returned by scanNodes to onResult.
 */
package com.welnetra.master.fileclean.scan;

import android.content.pm.ApplicationInfo;

import com.welnetra.base.Asserts;
import com.welnetra.base.event.Triple;
import com.welnetra.base.task.SimpleTask;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.base.report.PackageUtil;

import java.util.Collection;
import java.util.Locale;

// Item value keys used here: 0 package, 1 label, 2 icon, 3 size, 4 path,
// 6 tag id, 7 package aliases, 9 real path, 13 group type.
public class CleanScanTask extends SimpleTask {
    /**
     * May be null; scanNodes then returns -1 without scanning, and both report methods do nothing.
     */
    private final CleanScanCallback callback;

    public CleanScanTask(CleanScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object param) {
        //noinspection unchecked
        return scanNodes((Collection<AppItem>) param);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The code from scanNodes: 0 when the scan finished, 2 when cancelled, -1 with no
        // callback.
        Integer r = (Integer) result;
        if (null != callback) {
            reportResult(r);
        }
    }

    @Override
    protected void onProgressUpdate(Object entry) {
        //noinspection unchecked
        reportEntry((Triple<Long, AppItem, AppItem>) entry);
    }

    /* Scanner */
    protected Integer scanNodes(Collection<AppItem> nodes) {
        // Stays -1 only without a callback. A cancellation seen between items gives 2, but one
        // caught inside measureNode on the last item still ends with 0.
        Integer res = -1;
        if (null != callback) {
            res = 0;
            for (AppItem node : nodes) {
                if (isCancelled()) {
                    res = 2;
                    break;
                }
                measureNode(node);
            }
        } else {
            Asserts.checkState(false);
        }
        return res;
    }

    protected void reportEntry(Triple<Long, AppItem, AppItem> triple) {
        if (null != callback) {
            callback.onEntry(triple.first, triple.second, triple.third);
        }
    }

    protected void reportResult(Integer result) {
        if (null != callback) {
            callback.onResult(result);
        }
    }

    /**
     * Adds what its children contribute both to the item's stored size (key 3) and to groupSize,
     * which counts only the newly found bytes; e.g. a stored 100 with children adding 40 and 60
     * stores 200 and publishes 100. A cancellation inside the loop returns before any size is
     * written or reported.
     */
    private void measureNode(AppItem node) {
        long leafSize = node.getValue(3, 0L);
        long groupSize = 0;
        long delta;

        for (int i = 0; i < node.getChildCount(); ++i) {
            if (isCancelled()) {
                return;
            }
            AppItem child = node.getChild(i);
            // Type 1 children own file children of their own and are totalled by sumChildSizes;
            // types 5 to 10 are single entries; any other type adds nothing.
            switch (child.getValue(13, 0)) {
                case 1:
                    delta = sumChildSizes(child);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    delta = measureLeaf(child);
                    break;
                default:
                    Asserts.checkState(false);
                    delta = 0L;
                    break;
            }
            leafSize += delta;
            groupSize += delta;
        }
        node.setValue(3, leafSize);

        AppItem head;
        int groupType = node.getValue(13, 0);
        // The item's own group type chooses the root it is reported under and which callback event
        // fires.
        switch (groupType) {
            case 1: {
                // Key 0 holds the package; "unknown" is used when it is missing.
                String path = node.getValue(0, "unknown");
                Collection<String> alias = node.getValue(7, (Collection<String>) null);
                // When PackageUtil finds ApplicationInfo for the package or one of its aliases,
                // the item takes that app's label and icon and goes under the app root; otherwise
                // the callback supplies the label and the item goes under the unknown root.
                ApplicationInfo info = PackageUtil.findApplicationInfo(path, alias);
                if (null != info) {
                    node.setValue(1, PackageUtil.getAppLabel(info));
                    node.setValue(2, PackageUtil.getAppIcon(info));
                    head = callback.getAppRoot();
                    callback.onAppFound(node);
                } else {
                    String label = callback.getLabel(path);
                    node.setValue(1, label);
                    head = callback.getUnknownRoot();
                    callback.onNode(node);
                }
                break;
            }
            case 8:
            case 9:
            case 10:
                // Types 8 to 10 set two extra flags and then share the handling of types 5 to 7.
                node.setValue(10, true);
                node.setValue(14, false);
                // Fall through
            case 5:
            case 6:
            case 7:
                fillTagName(node);
                head = callback.getFileRoot();
                callback.onFileFound(node);
                break;
            default:
                // An unhandled type leaves head null, and the Triple is still published with it.
                Asserts.checkArgument(false);
                head = null;
                break;
        }
        // Fires for every item measured to the end, before its Triple is published for onEntry.
        callback.onNodeDone(node);
        publishProgress(new Triple<>(groupSize, head, node));
    }

    // Labels the node with the name of its tag, or with the tag id if it has no name.
    private void fillTagName(AppItem node) {
        // -1 marks a missing tag id: the name lookup is skipped and the label becomes "Tag Id ->
        // -1". An empty name from the callback falls back the same way, e.g. id 42 gives "Tag Id
        // -> 42".
        long tagId = node.getValue(6, -1L);
        Asserts.checkState(-1L != tagId);
        String tagName = "";
        if (-1L != tagId) {
            tagName = callback.getTagName(tagId);
        }
        if (StringUtils.isEmpty(tagName)) {
            tagName = String.format(Locale.ENGLISH, "Tag Id -> %d", tagId);
        }
        node.setValue(1, tagName);
    }

    /**
     * Totals a type 1 group whose children must be leaves with a path. Returns only the bytes the
     * children add, and the group's stored size grows by the same amount; e.g. a stored 10 with
     * children of 5 and 7 stores 22 and returns 12.
     */
    private long sumChildSizes(AppItem parent) {
        int groupType = parent.getValue(13, 0);
        Asserts.checkState(1 == groupType);

        // A nested group is labelled with its tag name, unlike a top-level type 1 item, which gets
        // an app label in measureNode.
        fillTagName(parent);

        long size = parent.getValue(3, 0L);
        long delta = 0L;
        for (int i = 0; i < parent.getChildCount(); ++i) {
            AppItem child = parent.getChild(i);
            Asserts.checkStateWithMessage(0 == child.getChildCount(), "Should not has children");
            String path = child.getValue(4, "");
            Asserts.checkArgument(!StringUtils.isEmpty(path));

            long childSize = child.getValue(3, 0L);
            // A size of 0 or less counts as not measured yet; a positive size is reused, so the
            // file is not read again.
            if (childSize <= 0L) {
                childSize = FileUtils.sizeOf(path);
                child.setValue(3, childSize); // Set the child size.
            }
            size += childSize;
            delta += childSize;
        }
        parent.setValue(3, size);
        return delta;
    }

    /**
     * Labels one entry by its group type and measures it. Returns the size measured now, or 0 when
     * a positive size was already stored, so bytes counted before are not added to the parent
     * twice.
     */
    private long measureLeaf(AppItem leaf) {
        String path = leaf.getValue(4, "");
        Asserts.checkArgument(!StringUtils.isEmpty(path));

        int groupType = leaf.getValue(13, 0);
        switch (groupType) {
            case 1:
                Asserts.checkState(false);
                break;
            case 5:
            // Types 5 and 7 show just the file name and keep the full path under key 9.
            case 7:
                leaf.setValue(1, FileUtils.fileName(path));
                leaf.setValue(9, path);
                break;
            case 6:
                // Type 6 entries are only reported to the callback; their label is not touched.
                callback.onTaggedNode(leaf);
                break;
            case 8:
            case 9:
            case 10:
                leaf.setValue(14, false);
                // Types 8 to 10 keep any existing label and otherwise show the full path.
                if (StringUtils.isEmpty(leaf.getValue(1, ""))) {
                    leaf.setValue(1, path); // path is the label
                }
                break;
            default:
                if (StringUtils.isEmpty(leaf.getValue(1, ""))) {
                    leaf.setValue(1, "(DEBUG)" + path); // path is the label
                }
                break;
        }
        long size = 0L;
        if (leaf.getValue(3, 0L) <= 0L) {
            size = FileUtils.sizeOf(path);
            leaf.setValue(3, size);
        }
        return size;
    }
}
