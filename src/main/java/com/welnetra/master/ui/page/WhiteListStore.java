/*
 * Contract for white-list storage: package-name lookup plus adding and removing apps.
 */
package com.welnetra.master.ui.page;

import com.welnetra.master.model.AppItem;

public interface WhiteListStore {
    // 根据包名判断是否已经加到白名单中去了
    boolean containsPackage(String packageName);

    void addApp(AppItem appItem);

    void removeApp(AppItem appItem);
}
