package com.welnetra.master.fileclean.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.fileclean.config.model.AppRule;
import com.welnetra.master.fileclean.config.model.Rule;
import com.welnetra.master.fileclean.jni.model.FileScannerData;
import com.welnetra.master.memboost.RunningApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * FileScanner through libgulper: rules walked on the native thread, hits and completion reported
 * through the reporter on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {
    private static final Gson gson = new Gson();
    private static final AppRule app = gson.fromJson("{\"pkg\":\"com.example.app\"}", AppRule.class);

    private File root;

    @Before
    public void setUp() throws IOException {
        // As NativeAppProcess.onPrepare does in the daemon process.
        System.loadLibrary("gulper");
        MainThread.init();
        root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storage");
        root.mkdirs();
    }

    @Test
    public void findsFilesByNamePatternAndSize() throws Exception {
        write("junk/small.log", 10);
        write("junk/big.LOG", 300);
        write("junk/big.txt", 300);
        write("junk/deeper/big.log", 300);

        // Type 0 rules look directly in the rule path: a wildcard name, case folded, and a size
        // above 100 bytes.
        Collector found = scan(new FileScanner(root.getPath()), rule(7, 0, "/junk", "*.log", 1,
                "\"size\":[{\"op\":2,\"rv\":100,\"ru\":1}]"));

        assertEquals(Collections.singletonMap(7L, Arrays.asList(root + "/junk/big.LOG")),
                found.paths);
    }

    @Test
    public void typeOneRulesSearchTheTreeAndMatchDirectoriesAndTimes() throws Exception {
        write("a/cache/x.tmp", 1);
        write("a/b/cache/y.tmp", 1);
        write("a/Cache/z.tmp", 1);
        write("old/one.dat", 1);
        write("old/two.dat", 1);
        // FileAttrs counts days back on the Android clock, which Robolectric starts near 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        long tenDaysAgo = System.currentTimeMillis() - 10L * 24 * 3600 * 1000;
        assertTrue(new File(root, "old/one.dat").setLastModified(tenDaysAgo));

        FileScanner scanner = new FileScanner(root.getPath());
        // A case-sensitive regex for directories, whose contents are not reported on their own; a
        // file modified before two days ago (mtime bound, op 3: less than).
        Collector found = scan(scanner,
                rule(1, 1, "/a", "cac?he", 2, "\"type\":2", "\"case_sensitive\":1"),
                rule(2, 1, "/old", "*.dat", 1, "\"mtime\":[{\"op\":3,\"rv\":2,\"ru\":3}]"));

        Map<Long, List<String>> expected = new TreeMap<>();
        expected.put(1L, sorted(root + "/a/cache", root + "/a/b/cache"));
        expected.put(2L, sorted(root + "/old/one.dat"));
        assertEquals(expected, found.paths);
    }

    @Test
    public void cancelEndsTheScanEarlyAndLeavesTheRebuildPending() throws Exception {
        for (int i = 0; i < 40; i++) {
            for (int j = 0; j < 100; j++) {
                write("many/d" + i + "/f" + j, 0);
            }
        }
        FileScannerData data = InstanceCache.getInstance(FileScannerData.class);
        data.updateInt("REBUILD_STATE", 1);
        FileScanner scanner = new FileScanner(root.getPath());
        Collector found = new Collector();
        scanner.getReporter().addListener(found);

        assertTrue(scanner.scan(3L, Collections.singletonList(rule(5, 1, "/many", "f*", 1))));
        scanner.cancel();
        found.await();

        assertTrue(found.count() < 4000);
        assertEquals(1, data.getInt("REBUILD_STATE"));
        // onNativeDestroy came after the cancel too, so the scanner takes a new scan.
        assertTrue(scanner.scan(4L, Collections.singletonList(rule(5, 1, "/none", "f*", 1))));
        new Collector().await(scanner);
    }

    @Test
    public void depthScanOfAMissingDirectoryFindsNothingAndClearsTheRebuild() throws Exception {
        FileScannerData data = InstanceCache.getInstance(FileScannerData.class);
        data.updateInt("REBUILD_STATE", 1);

        Collector found = scan(new FileScanner(root.getPath()), rule(9, 1, "/missing", "*", 1));

        assertTrue(found.paths.isEmpty());
        assertEquals(0, data.getInt("REBUILD_STATE"));
    }

    private void write(String path, int size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    private static List<String> sorted(String... paths) {
        List<String> list = new ArrayList<>(Arrays.asList(paths));
        Collections.sort(list);
        return list;
    }

    private static ScanRule rule(long id, int type, String path, String pattern, int patternType,
                                 String... extras) {
        String attrs = "";
        String caseFlag = "";
        for (String extra : extras) {
            if (extra.startsWith("\"case_sensitive\"")) {
                caseFlag = "," + extra;
            } else {
                attrs += (attrs.isEmpty() ? "" : ",") + extra;
            }
        }
        String json = "{\"rule_id\":" + id + ",\"tag_id\":1,\"type\":" + type + ",\"level\":0,"
                + "\"path_patterns\":[{\"path\":\"" + path + "\",\"pattern\":\"" + pattern
                + "\",\"pattern_type\":" + patternType + ",\"storage_type\":0" + caseFlag + "}],"
                + "\"file_attr_pattern\":{" + attrs + "}}";
        return new ScanRule(gson.fromJson(json, Rule.class), app);
    }

    private static Collector scan(FileScanner scanner, ScanRule... rules) throws Exception {
        Collector found = new Collector();
        scanner.getReporter().addListener(found);
        assertTrue(scanner.scan(1L, Arrays.asList(rules)));
        found.await();
        for (List<String> list : found.paths.values()) {
            Collections.sort(list);
        }
        return found;
    }

    /** Gathers the batches the reporter hands out (event 1) until completion (event 2). */
    private static class Collector implements ObjectListener {
        final Map<Long, List<String>> paths = new TreeMap<>();
        boolean complete;

        @Override
        @SuppressWarnings("unchecked")
        public void onEvent(Object target, int which, PooledIntMap data) {
            if (which == 1) {
                Long ruleId = data.get(1);
                List<String> batch = data.get(2);
                if (!paths.containsKey(ruleId)) {
                    paths.put(ruleId, new ArrayList<String>());
                }
                paths.get(ruleId).addAll(batch);
            } else if (which == 2) {
                complete = true;
            }
        }

        int count() {
            int count = 0;
            for (List<String> list : paths.values()) {
                count += list.size();
            }
            return count;
        }

        void await(FileScanner scanner) {
            scanner.getReporter().addListener(this);
            await();
        }

        void await() {
            RunningApps.await("the scan", () -> complete);
        }
    }
}
