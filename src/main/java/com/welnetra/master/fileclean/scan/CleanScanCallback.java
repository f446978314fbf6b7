/*
 * Receiver for CleanScanTask: supplies the root items that measured nodes are grouped under, app
 * labels and tag names, and receives node events, one progress entry per node and the final result
 * code.
 */
package com.welnetra.master.fileclean.scan;

import com.welnetra.master.base.item.AppItem;

public interface CleanScanCallback {

    AppItem getAppRoot();

    AppItem getUnknownRoot();

    AppItem getFileRoot();

    String getLabel(String pkg);

    void onNode(AppItem node);

    void onFileFound(AppItem node);

    void onAppFound(AppItem node);

    void onNodeDone(AppItem node);

    void onResult(int result);

    void onTaggedNode(AppItem node);

    void onEntry(Long size, AppItem group, AppItem item);

    String getTagName(long tagId);
}
