/*
 * Opens one log file, locks it and parses it for upload. The background run opens the file with
 * RandomAccessFile, tries to lock it and parses a LogBatch from a stream on the same descriptor.
 * It then posts a StreamHolder that keeps the file open. handleResult either gives that holder to
 * UploadScheduler as currentStream and calls uploadBatch, or closes everything and returns the
 * scheduler to idle. The file stays open and locked until the scheduler releases the stream.
 */
package com.welnetra.master.stat.behavior.upload;

import com.welnetra.base.Logger;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.util.FileUtils;
import com.welnetra.data.json.GsonHolder;
import com.welnetra.master.stat.behavior.store.LogBatch;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

class ReadLogFileTask extends BackgroundTask<String, Void, StreamHolder<LogBatch>> {
    final UploadScheduler scheduler;

    ReadLogFileTask(UploadScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    protected void runInBackground(String fileName) {
        readFile(fileName);
    }

    @Override
    protected void onPostExecute(StreamHolder<LogBatch> result) {
        handleResult(result);
    }

    protected void readFile(String fileName) {
        FileInputStream input = null;
        RandomAccessFile file = null;
        FileLock lock = null;

        if (fileName != null) {
            try {
                file = FileUtils.openRandomAccess(fileName);
                FileDescriptor fd = file.getFD();
                input = new FileInputStream(fd);
            } catch (IOException e) {
                Logger.error(UploadScheduler.TAG, "error while get random access file", e);
            }
            if (file != null) {
                // A null lock, for example when the file is already locked, makes this pass skip
                // the file.
                lock = FileUtils.tryLockFile(file);
            }
        }
        // Also reached for a null file name or when opening the file failed.
        if (lock == null) {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    Logger.error(UploadScheduler.TAG, "error while close random access file", e);
                }
            }
            //ignore this file
            Logger.info(UploadScheduler.TAG, "log file failed: %s , skip this upload", fileName);
            postResult(null);
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        LogBatch batch = null;
        try {
            // A parse failure leaves batch null; the holder is still posted so handleResult can
            // close the file.
            batch = GsonHolder.gson.fromJson(reader, LogBatch.class);
        } catch (RuntimeException e) {
            Logger.error(UploadScheduler.TAG, "error while read user behavior json from file", e);
        }
        StreamHolder<LogBatch> stream = new StreamHolder<>();
        stream.setFile(file);
        stream.setPath(fileName);
        stream.setInput(input);
        stream.setValue(batch);
        postResult(stream);
    }

    protected void handleResult(StreamHolder<LogBatch> stream) {
        // Releases whatever stream the scheduler held before closing this one; the pass ends in
        // idle without deleting the file, so a later pass reads it again.
        if (stream == null || stream.getValue() == null) {
            scheduler.releaseStream();
            if (stream != null) {
                stream.close();
            }
            scheduler.transition(UploadScheduler.STATE_IDLE);
        } else {
            LogBatch batch = stream.getValue();
            // Assigned first, so that uploadBatch deletes or releases this file when it sends
            // nothing.
            scheduler.currentStream = stream;
            scheduler.uploadBatch(batch.getLogs());
        }
    }
}
