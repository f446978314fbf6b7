/*
 * Handles the outcome of an upload request named by its tag. On 200 it logs, and for one resolved
 * endpoint it stores a boolean flag through OfferUtils. On 400 it reports the response to
 * CrashReporter as an exception. Any other code is saved as an HttpRecord through
 * OfferUtils.saveRecord, and so is any transport error. Exceptions raised while handling a
 * response are printed and otherwise ignored.
 */
package com.obmetra.dl.internal.upload;

import android.content.Context;

import com.obmetra.dl.AdSdk;
import com.obmetra.dl.internal.ads.CrashReporter;
import com.obmetra.dl.internal.ads.Logger;
import com.obmetra.dl.internal.ads.UrlResolver;
import com.obmetra.dl.internal.http.HttpRecord;
import com.obmetra.dl.internal.http.HttpResponse;
import com.obmetra.dl.internal.http.ResponseListener;
import com.obmetra.dl.internal.offer.OfferUtils;

import java.net.HttpURLConnection;

public final class UploadResultListener implements ResponseListener {

    private final String tag;

    private final Context context;

    public UploadResultListener(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public final void onError(HttpRecord record, Exception error) {
        error.printStackTrace();
        OfferUtils.saveRecord(record);
    }

    @Override
    public final void onResponse(HttpResponse response) {
        if (response != null) {
            try {
                if (response.code == HttpURLConnection.HTTP_OK) {
                    Logger.debug("-----------上传成功---------" + tag);
                    // The tag must equal the resolved URL string exactly; a null tag throws here
                    // and ends in the catch below.
                    if (tag.equals(UrlResolver.resolve("http://config.sdk.example/android/v4/pkg/aps.php"))) {
                        OfferUtils.saveBoolean(context, "mobisummer_sp_app_list", true);
                    }
                } else if (response.code == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (response != null) {
                        CrashReporter.getInstance(AdSdk.getInstance().getContext());
                        CrashReporter.reportException(new Exception(response.toString()));
                    }
                } else {
                    // Copies the response into a record with a fresh timestamp, so saved failures
                    // keep method, URL, params, tag, body and code.
                    HttpRecord record = new HttpRecord();
                    record.method = response.method;
                    record.url = response.url;
                    record.params = response.params;
                    record.time = System.currentTimeMillis();
                    record.tag = response.tag;
                    record.body = response.body;
                    record.code = response.code;
                    OfferUtils.saveRecord(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
