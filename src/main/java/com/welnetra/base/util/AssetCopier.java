/*
 * Copies an app asset to a file path and skips the copy when the file already exists, unless
 * overwriting is requested. copyStream moves the data in 4 KB chunks until read reports end of
 * stream. copyAsset opens both streams in try-with-resources, so they are closed even when the
 * copy fails.
 */
package com.welnetra.base.util;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    private static void copyStream(InputStream inputStream, OutputStream outputStream) {
        byte[] data = new byte[4096];
        while (true) {
            try {
                int bytesRead = inputStream.read(data);
                if (bytesRead != -1) {
                    outputStream.write(data, 0, bytesRead);
                } else {
                    return;
                }
            } catch (IOException e) {
                // Read and write errors go to Asserts.rethrow; if that returns, the copy stops
                // where it is.
                Asserts.rethrow(e);
                return;
            }
        }
    }

    public static boolean copyAsset(String assetName, String destinationFileName, boolean destOverwrite) {
        // An existing file with overwrite off counts as success: true is returned and the file is
        // left as it is.
        if (destOverwrite || !new File(destinationFileName).exists()) {
            try {
                try (InputStream inputStream = AppContext.getAssets().open(assetName);
                     OutputStream outputStream = new FileOutputStream(destinationFileName)) {
                    copyStream(inputStream, outputStream);
                    outputStream.flush();
                }
                return true;
            } catch (IOException e) {
                Asserts.rethrow(e);
                // Covers both a missing asset and an unwritable destination; false is reached only
                // if Asserts.rethrow returns.
                return false;
            }
        }
        return true;
    }
}
