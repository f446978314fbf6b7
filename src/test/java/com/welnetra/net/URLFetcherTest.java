package com.welnetra.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welnetra.net.callback.StatusCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * URLFetcher through libgulper against a server on 127.0.0.1 that answers with what it got.
 */
@RunWith(RobolectricTestRunner.class)
public class URLFetcherTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        System.loadLibrary("gulper");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            if ("gzip".equals(encoding)) {
                body = new GZIPInputStream(new ByteArrayInputStream(body.readAllBytes()));
            }
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + encoding + " "
                    + new String(body.readAllBytes(), StandardCharsets.UTF_8) + " \u00e9")
                    .getBytes(StandardCharsets.UTF_8);
            int status = exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200;
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getDeliversTheResponseOnTheMainThread() throws Exception {
        Result result = new Result();
        result.fetcher = URLFetcher.create(base + "/query", result);
        result.fetcher.start3();
        result.await();

        assertTrue(result.success);
        assertEquals(200, result.httpCode);
        assertEquals("GET /query null null  \u00e9", result.body);
        assertTrue(result.onMainThread);
    }

    @Test
    public void gzipUploadPostsTheCompressedBodyAsItsContentType() throws Exception {
        // As BehaviorUploader sends its events.
        Result result = new Result();
        result.fetcher = URLFetcher.create().setUrl(base + "/upload").setRequestType(1)
                .setStatusCallback(result);
        result.fetcher.setUploadString("application/json", "{\"events\":[1,2]}").enableGzip()
                .start3();
        result.await();

        assertTrue(result.success);
        assertEquals("POST /upload application/json gzip {\"events\":[1,2]} \u00e9", result.body);
    }

    @Test
    public void refusedConnectionAndErrorStatusCompleteUnsuccessfully() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Result refused = new Result();
        refused.fetcher = URLFetcher.create("http://127.0.0.1:" + closedPort + "/", refused);
        refused.fetcher.start3();
        refused.await();

        assertFalse(refused.success);
        assertEquals(0, refused.httpCode);
        assertEquals(7, refused.errorCode); // libcurl's CURLE_COULDNT_CONNECT
        // The native object is gone once onComplete has returned.
        assertEquals("", refused.fetcher.getResponseAsString());

        Result failed = new Result();
        failed.fetcher = URLFetcher.create(base + "/fail", failed);
        failed.fetcher.start3();
        failed.await();

        assertFalse(failed.success);
        assertEquals(500, failed.httpCode);
        assertEquals(0, failed.errorCode);
    }

    private static class Result implements StatusCallback {
        URLFetcher fetcher;
        boolean done;
        boolean success;
        int httpCode;
        int errorCode;
        String body;
        boolean onMainThread;

        @Override
        public void onComplete(boolean success, int httpResponseCode, int requestErrorCode) {
            this.done = true;
            this.success = success;
            this.httpCode = httpResponseCode;
            this.errorCode = requestErrorCode;
            this.body = fetcher.getResponseAsString();
            this.onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        void await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < deadline) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("request completed", done);
        }
    }
}
