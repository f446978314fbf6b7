/*
 * Receiver for RuleTreeTask: the root item, each deleted node and the final code.
 */
package com.welnetra.master.fileclean.tree;

import com.welnetra.master.base.item.AppItem;

public interface RuleTreeCallback {

    AppItem getRoot();

    void onResult(int res);

    void onNode(AppItem node);
}
