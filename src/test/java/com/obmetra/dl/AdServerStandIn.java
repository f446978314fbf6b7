package com.obmetra.dl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;

/**
 * Runs stubs/adserver/adserver.py on a free port of 127.0.0.1 and points the SDK at it through
 * the "obmetra.dl.server" property; uploads land in {@link #uploads}.
 */
final class AdServerStandIn implements AutoCloseable {

    final File uploads;
    private final Process process;

    private AdServerStandIn(File uploads, Process process) {
        this.uploads = uploads;
        this.process = process;
    }

    static AdServerStandIn start() throws IOException {
        File uploads = Files.createTempDirectory("adserver-uploads").toFile();
        Process process = new ProcessBuilder("python3", "stubs/adserver/adserver.py", "--port", "0",
                "--out", uploads.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("port ")) {
            process.destroy();
            throw new IOException("ad server stand-in did not start: " + line);
        }
        System.setProperty("obmetra.dl.server", "http://127.0.0.1:" + line.substring(5).trim());
        return new AdServerStandIn(uploads, process);
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
