package com.welnetra.master.backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.store.SessionPrefs;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * A test's rule: runs stubs/backend/server.py on a free port of 127.0.0.1 with a data folder of
 * its own for the length of the test, and points the server lookup at it.
 */
public final class ReplacementServer extends ExternalResource {
    private final boolean lookedUp;
    private Process process;
    private File dataDir;
    public String url;

    /** The app finds the server through its lookup. */
    public ReplacementServer() {
        this(false);
    }

    private ReplacementServer(boolean lookedUp) {
        this.lookedUp = lookedUp;
    }

    /**
     * The server as the lookup has saved it, for a job run on its own on a started main thread.
     */
    public static ReplacementServer lookedUp() {
        return new ReplacementServer(true);
    }

    @Override
    protected void before() throws IOException {
        System.loadLibrary("gulper");
        dataDir = Files.createTempDirectory("backend-stub").toFile();
        process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0",
                "--data", dataDir.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = "http://127.0.0.1:" + line.split(" ")[1];
        System.setProperty("welnetra.dispatcher.url", url + "/query");
        if (lookedUp) {
            MainThread.init();
            InstanceCache.getInstance(SessionPrefs.class).saveText(url);
        }
    }

    public void writeData(String name, String json) throws IOException {
        Files.write(new File(dataDir, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** What the server keeps: devices, applists, events and feedback. */
    public JsonObject state() throws IOException {
        File file = new File(dataDir, "state.json");
        if (!file.exists()) {
            return JsonParser.parseString("{\"devices\": {}, \"applists\": {}, \"events\": {}, \"feedback\": []}")
                .getAsJsonObject();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Override
    protected void after() {
        process.destroy();
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
