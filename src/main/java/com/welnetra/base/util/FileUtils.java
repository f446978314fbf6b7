/*
 * Static helpers over the file system and the app's assets. They open streams and random-access
 * files after creating the parent directories, lock and truncate output files, walk, size and
 * delete directory trees, split and join paths, and start background read or write tasks. All
 * openers except openXmlParser report failure by returning null rather than throwing. splitPath
 * gives the directory part that ensureDir creates before a file is opened. loadAsync and saveAsync
 * hand the I/O to StreamTask and OutputStreamTask, which call back into openStream and
 * openOutputLocked.
 */
package com.welnetra.base.util;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public final class FileUtils {
    /**
     * Read once, when the class loads, from the application context.
     */
    public static final String filesDir = AppContext.getAppContext().getFilesDir().getPath();

    public static InputStream openStream(int source, String filename) {
        // Code 1 opens a file system path and code 2 an asset name; any other code, or a failed
        // open, gives null. A failed file open breaks out of the switch, so it never falls back to
        // the asset case.
        switch (source) {
            case 1:
                try {
                    return new FileInputStream(filename);
                } catch (Throwable e) {
                    break;
                }
            case 2:
                try {
                    return AppContext.getAssets().open(filename);
                } catch (Throwable e) {
                    break;
                }
        }
        return null;
    }

    public static RandomAccessFile openRandomAccess(String absoluteFileName) {
        String[] components = splitPath(absoluteFileName);
        String dir = components[0];
        // A bare file name has an empty directory part and skips directory creation; if the
        // directory cannot be created, null is returned.
        if (!TextUtils.isEmpty(dir) && !ensureDir(dir)) {
            return null;
        }
        try {
            // Mode "rw" creates the file if it does not exist.
            return new RandomAccessFile(new File(absoluteFileName), "rw");
        } catch (Exception e) {
            return null;
        }
    }

    public static FileInputStream openInput(String fileName) {
        String[] components = splitPath(fileName);
        String dir = components[0];
        if (!TextUtils.isEmpty(dir) && !ensureDir(dir)) {
            return null;
        }
        // A missing file is created empty first, so the caller gets an empty stream instead of
        // null.
        ensureFileExists(fileName);
        try {
            return new FileInputStream(fileName);
        } catch (Exception e) {
            return null;
        }
    }

    private static void ensureFileExists(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                // Constructing a FileOutputStream creates the file; an error here is ignored and
                // then shows up as the FileInputStream failure below.
                new FileOutputStream(file).close();
            } catch (IOException e) {
            }
        }
    }

    public static FileOutputStream openOutput(String fileName) {
        String[] components = splitPath(fileName);
        String dir = components[0];
        if (!TextUtils.isEmpty(dir) && !ensureDir(dir)) {
            return null;
        }
        try {
            // An existing file is truncated when it is opened.
            return new FileOutputStream(fileName);
        } catch (Exception e) {
            return null;
        }
    }

    public static FileLock tryLockFile(RandomAccessFile lockFile) {
        FileLock fileLock = null;
        try {
            // tryLock returns null when another process holds the lock, and an IOException also
            // gives null.
            fileLock = lockFile.getChannel().tryLock();
        } catch (IOException e) {
        }
        return fileLock;
    }

    /**
     * The file is truncated only after the lock, when waited for, is held. The lock is held until
     * the stream is closed, since the lock object itself is not kept.
     */
    public static FileOutputStream openOutputLocked(String fileName, boolean waitForLock) {
        String[] components = splitPath(fileName);
        String dir = components[0];
        if (!TextUtils.isEmpty(dir) && !ensureDir(dir)) {
            return null;
        }
        FileOutputStream outputStream = null;
        try {
            // Append mode keeps the existing content until the lock is held, so another writer
            // still holding it does not see the file emptied early.
            outputStream = new FileOutputStream(fileName, true);
            if (waitForLock) {
                // Poll until the lock is acquired
                while (true) {
                    try {
                        // A null lock and an exception both lead to another attempt after 100 ms;
                        // the loop has no timeout.
                        if (outputStream.getChannel().tryLock() != null) {
                            break;
                        }
                    } catch (Exception e) {
                    }
                    Thread.sleep(100);
                }
            }
            // With waitForLock false, the file is truncated without taking any lock.
            outputStream.getChannel().truncate(0);
            return outputStream;
        } catch (Throwable e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    public static String[] listNames(String path) {
        // File.list returns null when the path is not a readable directory.
        return new File(path).list();
    }

    /**
     * Walks the tree breadth first and inserts every entry at the head, so each entry comes before
     * its ancestors. For root/a.txt and root/sub/b.txt the result is [b.txt, sub, a.txt, root].
     * That order lets deleteRecursively empty each directory before deleting it.
     */
    public static List<File> listAllFiles(String path) {
        List<File> listFiles = new LinkedList();
        File root = new File(path);
        if (!root.exists()) {
            return listFiles;
        }
        if (root.isDirectory()) {
            File[] children;
            LinkedList<File> directoryQueue = new LinkedList<>();
            directoryQueue.add(root);
            while (!directoryQueue.isEmpty()) {
                File dir = directoryQueue.removeFirst();
                listFiles.add(0, dir);
                children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child.isDirectory()) {
                            directoryQueue.add(child);
                        } else {
                            listFiles.add(0, child);
                        }
                    }
                }
            }
        } else if (root.isFile()) {
            listFiles.add(root);
        } else {
            // A path that exists but is neither a directory nor a regular file fails this check.
            Asserts.checkState(false);
        }
        return listFiles;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean deleteRecursively(String path) {
        boolean ok = true;
        for (File f : listAllFiles(path)) {
            // The non-short-circuit &= keeps deleting after a failure, and the result is false if
            // any single delete failed.
            ok &= f.delete();
        }
        return ok;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean isRegularFile(String path) {
        return new File(path).isFile();
    }

    public static long sizeOf(String path) {
        File entry = new File(path);
        if (!entry.exists()) {
            return 0;
        }
        Stack<File> queue = new Stack();
        // Sums File.length of the entry and of every descendant, visited depth first through the
        // stack; directories add their own reported length too.
        long accumulator = entry.length();
        if (entry.isDirectory()) {
            queue.push(entry);
        }
        while (!queue.empty()) {
            File[] files = ((File) queue.pop()).listFiles();
            if (files != null) {
                int length = files.length;
                int i = 0;
                while (i < length) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        queue.push(file);
                    }
                    accumulator += file.length();
                    i++;
                }
            }
        }
        return accumulator;
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            return true;
        }
        // mkdirs also creates missing parent directories and returns false if any of them cannot
        // be made.
        return dir.mkdirs();
    }

    public static XmlResourceParser openXmlParser(String fileName) throws IOException {
        return AppContext.getAssets().openXmlResourceParser(fileName);
    }

    public static <Result> void loadAsync(int source, String filename, TaskCallback<InputStream, Result> callback, Object... params) {
        // Only one source is registered, so a failed open reaches the callback as a null stream.
        new StreamTask<>(callback).addSource(source, filename).execute(params);
    }

    public static <Result> void saveAsync(String filename, boolean waitForLock, TaskCallback<OutputStream, Result> callback, Object... params) {
        new OutputStreamTask<>(filename, waitForLock, callback).execute(params);
    }

    public static String joinPaths(String... paths) {
        int length = paths.length;
        if (length == 0) {
            // No arguments give an empty string.
            return "";
        }
        StringBuilder str = new StringBuilder();
        // Parts are joined with the separator as they are, with nothing trimmed: ("a", "b") gives
        // "a/b", and ("a/", "b") gives "a//b".
        for (int i = 0; i < length - 1; i++) {
            str.append(paths[i]).append(File.separator);
        }
        return str.append(paths[length - 1]).toString();
    }

    public static String[] splitPath(String path) {
        // Returns {directory, name}: "/d/x/" gives {"/d/x/", ""}, "/d/x/f" gives {"/d/x", "f"},
        // and "f" gives {"", "f"}. A name directly under the root, such as "/f", also gives an
        // empty directory part.
        if (path.endsWith(File.separator)) {
            return new String[]{path, ""};
        }
        int index = path.lastIndexOf(File.separator);
        return index < 0 ? new String[]{"", path} : new String[]{path.substring(0, index), path.substring(index + 1)};
    }

    public static String fileName(String path) {
        return new File(path).getName();
    }

    public static boolean touchFile(File file) {
        if (file.exists()) {
            // An existing file only gets its modification time bumped; a missing one is created
            // empty.
            return file.setLastModified(System.currentTimeMillis());
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean touchPath(String path) {
        return touchFile(new File(path));
    }
}
