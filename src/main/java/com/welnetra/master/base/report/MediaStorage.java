/*
 * Derives the top-level directory of the external storage path and sums the byte sizes of video,
 * audio or image entries known to the MediaStore. The total comes from querying the chosen content
 * URI for the _size column and adding it up row by row.
 */
package com.welnetra.master.base.report;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welnetra.base.Asserts;
import com.welnetra.base.AppContext;

import java.io.File;
import java.io.FileFilter;

public class MediaStorage {

    /**
     * Computed once when the class loads, and the static block below derives storageRoot from it.
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String storageRoot;

    static {
        // The search starts at index 1 to skip the leading slash, so only the first path segment
        // is kept: for "/storage/emulated/0" the index is 8 and storageRoot becomes "/storage".
        int idx = EXTERNAL_STORAGE_PATH.indexOf("/", 1);
        if (idx >= 0) {
            storageRoot = EXTERNAL_STORAGE_PATH.substring(0, idx);
        } else {
            // With no second slash, as in "/sdcard", the whole path plus a separator is used,
            // giving "/sdcard/"; unlike the other branch, this result ends with a separator.
            storageRoot = EXTERNAL_STORAGE_PATH + File.separator;
        }
    }

    /**
     * Lowercase file extensions without the leading dot.
     */
    private static final String[] AUDIO_EXTENSIONS = { "aac", "acc", "amr", "ape", "flac", "m3u", "m4a", "m4r", "mid", "midi", "mmf", "mp2",
            "mp3", "mp3pro", "ogg", "wav", "wma", "wmv", "wv" };
    private static final String[] VIDEO_EXTENSIONS = { "3gp", "asf", "avi", "flv", "mkv", "mov", "mp4", "mpc", "mpeg", "mpg", "mpg4", "rm",
            "rmvb", "swf", "wmv" };

    private static ThreadLocal<String> threadLocalFirst = new ThreadLocal<String>();
    private static ThreadLocal<String> threadLocalSecond = new ThreadLocal<String>();

    /**
     * mediaType 0 is video, 1 audio and 2 images. The result is the total in bytes, or 0 when the
     * query returns no cursor or fails.
     */
    public static long getMediaSize(int mediaType, int storageId) {
        long total = 0;
        String[] projection;
        Uri contentUri;

        switch (mediaType) {
            case 0:
                projection = new String[] {
                    "_size"
                };
                // storageId 0 selects internal storage and any other value selects external.
                if (storageId == 0) {
                    contentUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                break;
            case 1:
                projection = new String[] {
                    "_size"
                };
                if (storageId == 0) {
                    contentUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                break;
            case 2:
                projection = new String[] {
                    "_size"
                };
                if (storageId == 0) {
                    contentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                break;
            default:
                // Returns 0 if checkState does not throw.
                Asserts.checkState(false);
                return 0;
        }
        Cursor mCursor;
        try {
            // Any exception during the query or iteration is swallowed, and the total reached so
            // far is returned.
            mCursor = AppContext.getContentResolver().query(contentUri, projection, null, null, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    // Column 0 is the only projected column, _size; three rows of 100, 250 and 50
                    // bytes give 400.
                    total += mCursor.getLong(0);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            // do nothing
        }
        return total;
    }

    /**
     * Accepts only directories.
     */
    private static FileFilter DIRECTORY_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        };
    };
}
