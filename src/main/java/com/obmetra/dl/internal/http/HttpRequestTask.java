/*
 * Runs one HttpRequest on an AsyncTask background thread and hands the outcome to a
 * ResponseListener on the main thread. doInBackground builds an HttpResponse through
 * HttpResponseBuilder and disconnects the request in a finally block. Failures are stored in
 * fields rather than thrown. onPostExecute then calls onResponse with a response, or onError with
 * the saved record and exception.
 */
package com.obmetra.dl.internal.http;

import android.os.AsyncTask;

import java.util.Map;

final class HttpRequestTask extends AsyncTask {

    private final ResponseListener listener;

    private final Map<String, String> params;

    private String tag;

    private Exception lastError;

    private HttpRecord lastRecord;

    /**
     * This constructor leaves tag null, so responses built from it carry a null tag.
     */
    HttpRequestTask(Map params, ResponseListener listener) {
        this.listener = listener;
        this.params = params;
    }

    HttpRequestTask(Map params, ResponseListener listener, String tag) {
        this.listener = listener;
        this.tag = tag;
        this.params = params;
    }

    private HttpResponse doRequest(HttpRequest... requests) {
        HttpResponse retVal = null;
        try {
            // Any count other than exactly one request returns null without setting lastRecord, so
            // onPostExecute calls neither listener method.
            if (requests == null || requests.length != 1) {
                return retVal;
            }
            HttpRequest request = requests[0];
            // The record is filled before the request runs, so onError can report URL, method,
            // params and start time even when the call throws.
            lastRecord = new HttpRecord();
            lastRecord.url = request.getUrl().toString();
            lastRecord.method = request.getMethod();
            lastRecord.params = params;
            lastRecord.time = System.currentTimeMillis();
            HttpResponse response;
            try {
                HttpResponseBuilder builder = new HttpResponseBuilder(request, params, tag);
                builder.buildResponse();
                response = builder.getResponse();
            } finally {
                request.disconnect();
            }
            retVal = response;
        } catch (Exception e) {
            e.printStackTrace();
            lastError = e;
        }  catch (Error e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected final Object doInBackground(Object[] requests) {
        return doRequest((HttpRequest[]) requests);
    }

    @Override
    protected final void onPostExecute(Object result) {
        HttpResponse response = (HttpResponse) result;
        super.onPostExecute(response);
        // A null result with no stored exception produces no callback.
        if (listener != null) {
            if (response != null) {
                listener.onResponse(response);
            } else if (lastError != null && lastRecord != null) {
                listener.onError(lastRecord, lastError);
            }
        }
    }
}
