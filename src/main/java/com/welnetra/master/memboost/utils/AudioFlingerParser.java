/*
 * Runs "dumpsys media.audio_flinger" through RootChecker and pulls process ids out of its text
 * output. The output is split into lines, and parseLines walks them with a small state machine
 * kept in the parse field. It finds the "Clients:" header, collects the "pid: N" lines below it,
 * then finds the output-thread line and a track header, and reads a pid from each track row after
 * that. The callback gets the track pid list, or null when the command exits non-zero, prints
 * nothing, or no track row parses.
 */
package com.welnetra.master.memboost.utils;

import android.text.TextUtils;

import com.welnetra.base.event.Callback;
import com.welnetra.master.base.root.RootChecker;
import com.welnetra.master.base.root.RootResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * AudioFlinger 解析器
 */
public class AudioFlingerParser {

    public static void parse(
            final Executor executor,
            final Callback<List<Integer>> callback) {
        // Each static call uses a fresh instance, so parses running at the same time never share
        // state fields.
        new AudioFlingerParser().start(executor, callback);
    }

    public void start(final Executor executor, final Callback<List<Integer>> callback) {
        // This reset lets an instance run start again, because parseLines expects parse to begin
        // at 0 and both lists to begin as null.
        parse = 0;
        lines = null;
        clientPids = null;
        trackPids = null;
        RootChecker.queryRootStatus(executor, "dumpsys media.audio_flinger", new RootResultListener() {
            @Override
            public void onResult(int code, String out, String err) {
                if (code != 0) {
                    callback.accept(null);
                    return;
                }
                if (!TextUtils.isEmpty(out)) {
                    String[] lines = out.split("\n");
                    if (lines != null) {
                        AudioFlingerParser.this.lines = lines;
                        parseLines();
                        // trackPids is still null when no track row was parsed, so in that case
                        // the callback gets null rather than an empty list.
                        callback.accept(trackPids);
                        return;
                    }
                }
                callback.accept(null);
            }
        });
    }

    /**
     * Each line is tested only against the current state, so the line that ends the client list,
     * or a failed track row, is used up without being checked for the next state's condition.
     * State 5 only takes effect on the following line, where the loop returns.
     */
    final void parseLines() {
        for (String line : lines) {
            switch (parse) {
                case 0: // find "Clients:" line.
                    if (isClientsHeader(line)) {
                        parse = 1;
                    }
                    break;

                case 1: // try parse client pids below "Clients:" line
                    if (!parseClientPid(line)) {
                        if (clientPids == null || clientPids.isEmpty()) {
                            parse = 5; // no clients, stop parsing
                        } else {
                            parse = 2; // find "Output thread" and "active tracks"
                        }
                    }
                    break;

                case 2: // find "Output thread" and "active tracks"
                    if (isActiveTracksLine(line)) {
                        parse = 3;
                    }
                    break;

                case 3: // find tracks header
                    if (isTrackHeader(line)) {
                        parse = 4;
                    }
                    break;

                case 4: // parse tracks
                    if (!parseTrackPid(line)) {
                        // A non-track line that comes before any pid sends the parser back to look
                        // for another header. Once a track pid exists, the first non-track line
                        // ends parsing, so only the first block with readable rows is collected.
                        if (trackPids == null || trackPids.isEmpty()) { // no tracks yet, find next header
                            parse = 3;
                        } else { // finish track parse, exit
                            parse = 5;
                        }
                    }
                    break;

                case 5: // break loop
                    return;
            }
        }
    }

    String[] lines;
    private int parse;
    private List<Integer> clientPids;
    List<Integer> trackPids;

    private boolean isClientsHeader(String line) {
        return line.startsWith("Clients:");
    }

    /**
     * Returns true for any line that starts with "pid: ", even when the number fails to parse. So
     * "pid: x" keeps state 1 without adding a pid, while "pid: 1234" adds 1234.
     */
    private boolean parseClientPid(String line) {
        line = line.trim();
        if (!line.startsWith("pid: ")) {
            return false;
        }
        int pid = -1;
        try {
            pid = Integer.valueOf(line.substring("pid: ".length()));
        } catch (Exception ignored) {
        }
        if (pid != -1) {
            if (clientPids == null) {
                clientPids = new ArrayList<Integer>();
            }
            clientPids.add(pid);
        }
        return true;
    }

    private boolean isActiveTracksLine(String line) {
        return line.contains("active tracks")
                && line.contains("Output thread");
    }

    private boolean isTrackHeader(String line) {
        return line.contains("Name")
                && line.contains("Client")
                && line.contains("Type");
    }

    /**
     * Takes the first non-empty token after the first one. For example, "A   42 x" splits into A,
     * "", "", 42, x and yields 42. If that token isn't an integer, the caught exception leaves pid
     * at -1 and the line counts as not a track row.
     */
    private boolean parseTrackPid(String line) {
        int pid = -1;
        try {
            line = line.trim();
            String elements[] = line.split(" ");
            for (int i = 1; i < elements.length; ++i) {
                String element = elements[i];
                if (!element.equals("")) {
                    pid = Integer.valueOf(element);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        if (pid != -1) {
            if (trackPids == null) {
                trackPids = new ArrayList<Integer>();
            }
            trackPids.add(pid);
            return true;
        } else {
            return false;
        }
    }

}
