package com.welnetra.master.backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Runs stubs/backend/server.py on a free port of 127.0.0.1 with a data folder of its own, and
 * points the server lookup at it.
 */
public final class ReplacementServer {
    private final Process process;
    public final File dataDir;
    public final String url;

    public ReplacementServer() throws IOException {
        System.loadLibrary("gulper");
        dataDir = Files.createTempDirectory("backend-stub").toFile();
        process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0",
                "--data", dataDir.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = "http://127.0.0.1:" + line.split(" ")[1];
        System.setProperty("welnetra.dispatcher.url", url + "/query");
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

    public void stop() {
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
