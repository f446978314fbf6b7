/*
 * Runs "ps" through RootChecker and indexes its rows. Only rows that split on runs of spaces into
 * exactly nine columns, with an integer second column, are kept. Each row is filed under its first
 * column in byName, and nameByPid maps its pid back to that first column. findPids then finds
 * every pid that shares the owner of a given pid. The callback gets null when ps exits non-zero or
 * no row parses.
 */
package com.welnetra.master.memboost.utils.killer.shell;

import com.welnetra.base.Asserts;
import com.welnetra.base.event.Callback;
import com.welnetra.master.base.root.RootChecker;
import com.welnetra.master.base.root.RootResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * adb shell下的进程状态表
 */
public class ProcessTable {

    Map<String, List<ProcessEntry>> byName = new HashMap<String, List<ProcessEntry>>();
    Map<Integer, String> nameByPid = new HashMap<Integer, String>();

    ProcessTable() {
    }

    public static void load(final Executor executor, final Callback<ProcessTable> callback) {
        RootChecker.queryRootStatus(executor, "ps", new RootResultListener() {
            @Override
            public void onResult(int code, String out, String err) {
                if (code != 0) {
                    callback.accept(null);
                    return;
                }
                String[] lines = out.split("\n");
                ProcessTable table = new ProcessTable();
                for (String line : lines) {
                    String[] elements = line.split(" +");
                    // Rows with any other column count are skipped; a row whose second column
                    // isn't an integer, such as a header, is skipped by the catch below.
                    if (elements.length != 9) {
                        continue;
                    }
                    int pid;
                    try {
                        pid = Integer.valueOf(elements[1]);
                    } catch (Exception e) {
                        continue;
                    }
                    String name = elements[0];
                    List<ProcessEntry> entries = table.byName.get(name);
                    if (entries == null) {
                        entries = new ArrayList<ProcessEntry>();
                        table.byName.put(name, entries);
                    }
                    entries.add(new ProcessEntry(pid, elements[8]));
                    table.nameByPid.put(pid, name);
                }
                // A table with no rows is reported as null, which KillTask treats like a failed
                // load.
                callback.accept(table.byName.isEmpty() ? null : table);
            }
        });
    }

    public List<Integer> findPids(int pid) {
        Asserts.checkState(nameByPid != null && byName != null);
        List<Integer> list = null;
        String processName = nameByPid.get(pid);
        if (processName != null) {
            List<ProcessEntry> entries = byName.get(processName);
            if (entries != null) {
                // String.matches must match the whole name: "u0_a57" matches through ^u.*, and
                // "app_12" through app_\d*, but "system" doesn't, so its pids give null.
                if (processName.matches("^u.*|app_\\d*")) {
                    // app users only: collect all pids of that user
                    list = new ArrayList<Integer>();
                    for (ProcessEntry entry : entries) {
                        list.add(entry.pid);
                    }
                }
            }
        }
        return list;
    }
}
