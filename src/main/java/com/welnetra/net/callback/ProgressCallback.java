package com.welnetra.net.callback;

import org.chromium.base.CalledByNative;

/**
 * Receives upload and download progress from native code as current and total counts.
 */
public interface ProgressCallback {

    /** Called when data is being uploaded. */
    @CalledByNative
    public void OnUploadProgress(long currentProgress, long totalProgress);

    /** Called when data is being downloaded. */
    @CalledByNative
    public void OnDownloadProgress(long currentProgress, long totalProgress);
}
