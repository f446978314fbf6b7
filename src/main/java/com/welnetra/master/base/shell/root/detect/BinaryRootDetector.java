/*
 * Judges a device rooted when a file named su exists in any of a fixed set of system directories
 * or in any directory listed in PATH. The directory list is built on the first isRooted call and
 * cached in a static array that all instances share.
 */
package com.welnetra.master.base.shell.root.detect;

import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

class BinaryRootDetector implements RootDetector {

    //
    // BinaryRootDetector
    // ------------------------------------------------------------------------

    private static String[] searchPaths;

    @Override
    public boolean isRooted() {
        boolean result = false;
        initSearchPaths();
        // Stops at the first directory holding su; when none holds it, the result stays false.
        for (String path : searchPaths) {
            if (FileUtils.fileExists(FileUtils.joinPaths(new String[]{path, "su"}))) {
                result = true;
                break;
            }
        }
        return result;
    }


    //
    // internal routines
    // ------------------------------------------------------------------------

    private static void initSearchPaths() {
        // The HashSet drops PATH entries that repeat the fixed directories, so each directory is
        // probed once.
        if (null == searchPaths) {
            Set<String> paths = new HashSet<>();
            paths.add("/system/bin");
            paths.add("/system/xbin");
            paths.add("/sbin");
            paths.add("/data/local/xbin");
            paths.add("/data/local/bin");
            paths.add("/system/sd/xbin");
            paths.add("/data/local");

            // from PATH
            for (String path : System.getenv("PATH").split(":")) {
                // Empty entries, as produced by "::" in PATH, are skipped.
                if (!StringUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }

            // Init searchPaths
            searchPaths = new String[paths.size()];
            paths.toArray(searchPaths);
        }
    }
}
