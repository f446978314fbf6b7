/*
 * Java front end for a natively implemented URL fetcher. A chain of setters collects the URL, the
 * numeric request type, callbacks, headers and upload data. start3, on the main thread, creates
 * the native object and pushes that configuration into it through native calls before starting it.
 * nativePtr holds the native handle until native code calls onNativeDestroyed. The callback
 * interfaces are invoked from native code.
 */
package com.welnetra.net;

import android.text.TextUtils;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.net.callback.ProgressCallback;
import com.welnetra.net.callback.ResponseCallback;
import com.welnetra.net.callback.StatusCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.chromium.base.CalledByNative;

public class URLFetcher {
    private static final String TAG = URLFetcher.class.getName();

    private String url;
    /**
     * A numeric code handed to native code. Only values 1 and 4 accept an upload body.
     */
    private int requestType = 0;
    private StatusCallback statusCallback;
    private ProgressCallback progressCallback;
    private ResponseCallback responseCallback;
    private final HashMap<String, String> headers;
    private String uploadName;
    private byte[] uploadBytes;
    private String uploadFilePath;
    private String responseFilePath;
    private String referrer;
    private boolean acceptGzip;
    private boolean connectionFlag;

    /**
     * Zero means no live native object. start3 sets it and onNativeDestroyed clears it.
     */
    private long nativePtr;

    public static URLFetcher create(String url, int requestType, StatusCallback statusCallback) {
        return new URLFetcher(url, requestType, statusCallback);
    }

    /**
     * Leaves url and statusCallback null, so setUrl and setStatusCallback must be called before
     * start3 or its checks fail.
     */
    public static URLFetcher create() {
        return create(null, 0, null);
    }

    public static URLFetcher create(String url, StatusCallback statusCallback) {
        return create(url, 0, statusCallback);
    }

    private URLFetcher(String url, int requestType, StatusCallback statusCallback) {
        this.url = url;
        this.requestType = requestType;
        this.statusCallback = statusCallback;
        this.headers = new HashMap<String, String>();
    }

    public URLFetcher setUrl(String url) {
        this.url = url;
        return this;
    }

    public URLFetcher setRequestType(int requestType) {
        this.requestType = requestType;
       return this;
    }

    public URLFetcher setStatusCallback(StatusCallback callback) {
        this.statusCallback = callback;
        return this;
    }

    public URLFetcher addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public URLFetcher setUploadString(String name, String value) {
        return setUploadText(name, value, false);
    }

    /**
     * The string is encoded as UTF-8, and an encoding exception is rethrown through Asserts.
     */
    public URLFetcher setUploadText(String name, String value, boolean acceptGzip) {
        byte[] bytes = null;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Asserts.rethrow(e);
        }

        return setUploadBytes(name, bytes, acceptGzip);
    }

    /**
     * The state check reads the current requestType, so setRequestType must come before this call.
     */
    public URLFetcher setUploadBytes(String name, byte[] bytes, boolean acceptGzip) {
        // Only request types 1 and 4 carry an upload body.
        Asserts.checkState(requestType == 1 || requestType == 4);

        this.uploadName = name;
        this.uploadBytes = bytes;
        this.acceptGzip = acceptGzip;
        return this;
    }

    /**
     * A later setUploadBytes or setUploadText overwrites acceptGzip with its own argument, but the
     * Accept-Encoding header stays.
     */
    public URLFetcher enableGzip() {
        acceptGzip = true;
        return addHeader("Accept-Encoding", "gzip, deflate");
    }

    public void start3() {
        Asserts.checkMainThread();
        // Blocks starting a second native fetch while the previous native object has not reported
        // its destruction.
        Asserts.checkArgumentWithMessage(nativePtr <= 0, "Native ptr should be 0");
        Asserts.checkArgumentWithMessage(!TextUtils.isEmpty(url), "Setting a url before start() !");
        Asserts.checkArgumentWithMessage(statusCallback != null, "Setting a StatusCallback before start() !");

        Logger.info(TAG, "Native create URLFetcher fether[" + url +"], request[" + requestType + "]");
        nativePtr = nativeCreate(url, requestType, statusCallback);
        // If native setup fails, checkState(false) is triggered and none of the configuration
        // below is applied.
        if(!nativeCreateURLFetcher(nativePtr)) {
            Asserts.checkState(false);
            return;
        }

        // Optional settings are forwarded only when present, and always before nativeStart.
        if(progressCallback != null)
            nativeSetProgressCallback(nativePtr, progressCallback);
        if(responseCallback != null)
            nativeSetResponseCallback(nativePtr, responseCallback);
        if(!TextUtils.isEmpty(referrer))
            nativeSetReferrer(nativePtr, referrer);

        if(!headers.isEmpty()) {
            for(Map.Entry<String, String> entry : headers.entrySet()) {
                nativeAddHeader(nativePtr, entry.getKey(), entry.getValue());
            }
        }

        // The upload body is sent only for types 1 and 4 with a non-empty name. Non-empty bytes
        // take priority, bytes and a file path together fail the state check, and an empty byte
        // array falls through to the file path.
        if((requestType == 1 || requestType == 4) && !TextUtils.isEmpty(uploadName)) {
            if(uploadBytes != null && uploadBytes.length > 0) {
                Asserts.checkStateWithMessage(TextUtils.isEmpty(uploadFilePath), "Not support upload data and file at the same time !");
                nativeSetUploadData(nativePtr, uploadName, uploadBytes, acceptGzip);
            } else if(!TextUtils.isEmpty(uploadFilePath)) {
                nativeSetUploadFilePath(nativePtr, uploadName, uploadFilePath);
            }
        }

        // A response callback takes priority, so saving the response to a file is skipped with
        // only a warning.
        if(!TextUtils.isEmpty(responseFilePath)) {
            if(responseCallback != null)
                Logger.warn(TAG, "Has ResponseCallback, ignore saving response to file! Is that really you want?");
            else
                nativeSaveResponseToFile(nativePtr, responseFilePath);
        }

        // The connection flag is always sent, false unless changed, and nativeStart must stay
        // last.
        nativeSetConnection(nativePtr, connectionFlag);
        nativeStart(nativePtr);
    }

    /**
     * Returns "" instead of calling native code when no native object is live, that is before
     * start3 or after onNativeDestroyed.
     */
    public String getResponseAsString() {
        String result;
        if (nativePtr == 0) {
            Logger.errorMessage(TAG, "Call this method during StatusCallback and MUST NOT set a ResponseCallback!");
            result = "";
        } else {
            result = nativeGetResponseAsString(nativePtr);
        }
        return result;
    }

    @CalledByNative
    private void onNativeDestroyed(long nativePtr) {
        // Native code calls this when it frees its object. Resetting the pointer to 0 lets start3
        // run again and stops further response reads.
        Asserts.checkArgumentWithMessage(this.nativePtr == nativePtr, "Invalid native ptr");
        this.nativePtr = 0;
    }

    private native boolean nativeCreateURLFetcher(long nativePtr);
    private native void nativeSetProgressCallback(long nativePtr, ProgressCallback callback);
    private native void nativeSetResponseCallback(long nativePtr, ResponseCallback callback);
    private native void nativeSetReferrer(long nativePtr, String referrer);
    private native void nativeAddHeader(long nativePtr, String key, String value);
    private native void nativeSetUploadData(long nativePtr, String name, byte[] data, boolean flag);
    private native void nativeSetUploadFilePath(long nativePtr, String name, String filePath);
    private native void nativeSaveResponseToFile(long nativePtr, String filePath);
    private native void nativeSetConnection(long nativePtr, boolean flag);
    private native void nativeStart(long nativePtr);

    private native String nativeGetResponseAsString(long nativePtr);
    private native byte[] nativeGetResponseAsByteArray(long nativePtr);

    private native long nativeCreate(String url, int requestType, StatusCallback callback);



}
