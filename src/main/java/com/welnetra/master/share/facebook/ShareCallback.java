/*
 * Callback that FacebookSharePage runs when its web view reaches the page that marks a finished
 * share.
 */
package com.welnetra.master.share.facebook;

public interface ShareCallback {

    void onShared();
}
