package com.welnetra.master.fileclean.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnetra.data.json.GsonHolder;
import com.welnetra.master.fileclean.JunkFixture;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.fileclean.config.model.AppRule;
import com.welnetra.master.fileclean.config.model.Rule;
import com.welnetra.master.fileclean.jni.FileScanner;
import com.welnetra.master.fileclean.jni.ScanRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The rule kinds the scans rest on, as the config gives them and the native scanner applies them.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleMatchingTest {
    @org.junit.Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        JunkFixture.prepare();
    }

    @Test
    public void patternTypesMatchNamesWithTheirCase() throws IOException {
        for (String name : new String[]{"Cache", "cache", "a.log", "b.LOG", "xlogx", "notes.txt"}) {
            file("p/" + name, 1);
        }
        Map<Long, Set<String>> found = scan(
                rule(1, 0, "{'path':'/p','pattern':'cache','pattern_type':0,'storage_type':0,'case_sensitive':1}", null),
                rule(2, 0, "{'path':'/p','pattern':'cache','pattern_type':0,'storage_type':0}", null),
                rule(3, 0, "{'path':'/p','pattern':'*.log','pattern_type':1,'storage_type':0}", null),
                rule(4, 0, "{'path':'/p','pattern':'[a-z]\\\\.log','pattern_type':2,'storage_type':0,'case_sensitive':1}", null),
                rule(5, 0, "{'path':'/p','pattern':'log','pattern_type':3,'storage_type':0,'case_sensitive':1}", null),
                rule(6, 0, "{'path':'/p/notes.txt','storage_type':0}", null));
        assertEquals(set("p/cache"), found.get(1L));
        assertEquals(set("p/Cache", "p/cache"), found.get(2L));
        assertEquals(set("p/a.log", "p/b.LOG"), found.get(3L));
        assertEquals(set("p/a.log"), found.get(4L));
        assertEquals(set("p/a.log", "p/xlogx"), found.get(5L));
        // Without a pattern the rule path itself is the match.
        assertEquals(set("p/notes.txt"), found.get(6L));
    }

    @Test
    public void attributeOperatorsBoundTheMatches() throws IOException {
        file("s/ten", 10);
        file("s/hundred", 100);
        file("s/thousand", 1000);
        file("s/kib", 2048);
        file("d/full/x", 1);
        new File(temp.getRoot(), "d/empty").mkdirs();
        String all = "{'path':'/s','pattern':'*','pattern_type':1,'storage_type':0}";
        Map<Long, Set<String>> found = scan(
                rule(1, 0, all, "{'size':[{'op':1,'rv':100,'ru':1}]}"),
                rule(2, 0, all, "{'size':[{'op':2,'rv':100,'ru':1}]}"),
                rule(3, 0, all, "{'size':[{'op':3,'rv':100,'ru':1}]}"),
                rule(4, 0, all, "{'size':[{'op':4,'rv':100,'ru':1}]}"),
                rule(5, 0, all, "{'size':[{'op':5,'rv':100,'ru':1}]}"),
                rule(6, 0, all, "{'size':[{'op':6,'rv':50,'ru':1,'lv':1000,'lu':1}]}"),
                rule(7, 0, all, "{'size':[{'op':4,'rv':2,'ru':2}]}"),
                // An unknown operator makes the whole rule invalid, so it matches nothing.
                rule(8, 0, all, "{'size':[{'op':9,'rv':1,'ru':1}]}"),
                rule(9, 0, "{'path':'/d','pattern':'*','pattern_type':1,'storage_type':0}",
                        "{'type':2,'count':[{'op':1,'rv':0}]}"));
        assertEquals(set("s/hundred"), found.get(1L));
        assertEquals(set("s/thousand", "s/kib"), found.get(2L));
        assertEquals(set("s/ten"), found.get(3L));
        assertEquals(set("s/hundred", "s/thousand", "s/kib"), found.get(4L));
        assertEquals(set("s/ten", "s/hundred"), found.get(5L));
        assertEquals(set("s/hundred", "s/thousand"), found.get(6L));
        assertEquals(set("s/kib"), found.get(7L));
        assertEquals(null, found.get(8L));
        assertEquals(set("d/empty"), found.get(9L));
    }

    private File file(String path, int bytes) throws IOException {
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static ScanRule rule(long id, int type, String pathPattern, String attrs) {
        String json = "{'rule_id':" + id + ",'tag_id':1,'type':" + type + ",'result':1,'level':0,"
                + "'path_patterns':[" + pathPattern + "]"
                + (attrs == null ? "" : ",'file_attr_pattern':" + attrs) + "}";
        Rule rule = GsonHolder.gson.fromJson(json.replace('\'', '"'), Rule.class);
        AppRule app = GsonHolder.gson.fromJson("{\"pkg\":\"test\"}", AppRule.class);
        return new ScanRule(rule, app);
    }

    private Map<Long, Set<String>> scan(ScanRule... rules) {
        final String root = temp.getRoot().getPath() + "/";
        final Map<Long, Set<String>> found = new HashMap<>();
        final boolean[] done = {false};
        FileScanner scanner = new FileScanner(temp.getRoot().getPath());
        scanner.getReporter().addListener((sender, event, args) -> {
            if (event == 1) {
                Set<String> names = found.computeIfAbsent((Long) args.get(1), k -> new TreeSet<>());
                for (String path : (Collection<String>) args.get(2)) {
                    names.add(path.substring(root.length()));
                }
            } else if (event == 2) {
                done[0] = true;
            }
        });
        assertTrue(scanner.scan(1L, Arrays.asList(rules)));
        RunningApps.await("the scan", () -> done[0]);
        return found;
    }

    private static Set<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }
}
