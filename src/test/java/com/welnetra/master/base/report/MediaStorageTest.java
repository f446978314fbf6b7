package com.welnetra.master.base.report;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaStorageTest {

    /**
     * The media store with one file of each type on each volume: 1 byte on the device, 1000 on
     * the external one.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"internal".equals(uri.getPathSegments().get(0)) ? 1L : 1000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void eachStorageSumsItsOwnImagesVideosAndAudio() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // As the storage breakdown asks: images, video and audio on storage 0, then on storage 1.
        assertEquals(3, MediaStorage.getMediaSize(2, 0) + MediaStorage.getMediaSize(0, 0) + MediaStorage.getMediaSize(1, 0));
        assertEquals(3000, MediaStorage.getMediaSize(2, 1) + MediaStorage.getMediaSize(0, 1) + MediaStorage.getMediaSize(1, 1));
    }
}
