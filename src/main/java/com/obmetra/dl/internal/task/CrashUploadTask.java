package com.obmetra.dl.internal.task;

import android.content.Context;
import android.os.AsyncTask;

import com.obmetra.dl.internal.ads.Logger;
import com.obmetra.dl.internal.http.HttpClient;
import com.obmetra.dl.internal.http.HttpResponse;
import com.obmetra.dl.internal.offer.OfferUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads crash files left by CrashReporter, one request each; a file the server took (200) is
 * deleted, any other stays for the next start.
 */
public final class CrashUploadTask extends AsyncTask<File, Void, Void> {

    private static final String CRASH_URL = "https://log.adserver.example/adserver/v1/sdk/crash";

    private final Context context;

    public CrashUploadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(File... files) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", OfferUtils.getStringPref(context, "sp_token", ""));
        for (File file : files) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] data = new byte[(int) file.length()];
                in.readFully(data);
                HttpResponse response = HttpClient.post(CRASH_URL, headers, new String(data, StandardCharsets.UTF_8));
                if (response.code == HttpURLConnection.HTTP_OK && !file.delete()) {
                    Logger.error("crash file not deleted: " + file);
                }
            } catch (Exception e) {
                Logger.error("crash upload fail: " + e);
            }
        }
        return null;
    }
}
