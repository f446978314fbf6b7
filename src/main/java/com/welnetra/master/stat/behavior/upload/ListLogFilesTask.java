/*
 * Finds the log files to upload and starts reading the first one. The background run lists the log
 * directory. onPostExecute lists it again, takes the first path in sorted order and starts
 * ReadLogFileTask on it; with no files it returns the scheduler to idle, which ends the upload
 * pass.
 */
package com.welnetra.master.stat.behavior.upload;

import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ListLogFilesTask extends BackgroundTask<Void, Void, List<String>> {
    final UploadScheduler scheduler;

    ListLogFilesTask(UploadScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    protected void runInBackground(Void v) {
        listFiles(v);
    }

    @Override
    protected void onPostExecute(List<String> strings) {
        uploadOldest(strings);
    }

    protected void listFiles(Void v) {
        List<String> files = collectLogFiles();
        postResult(files);
    }

    protected void uploadOldest(List<String> logFiles) {
        // The posted list is not used; the directory is read again here.
        List<String> files = collectLogFiles();
        if (files.size() > 0) {
            String logFile = files.get(0);
            new ReadLogFileTask(scheduler).execute(logFile);
        } else {
            scheduler.transition(UploadScheduler.STATE_IDLE);
        }
    }

    private List<String> collectLogFiles() {
        String logDirPath = FileUtils.joinPaths(FileUtils.filesDir, "user_behavior_log");
        List<String> logFiles = new ArrayList<>();
        String[] names = FileUtils.listNames(logDirPath);
        if (names != null) {
            for (String name : names) {
                logFiles.add(FileUtils.joinPaths(logDirPath, name));
            }
        }
        // Names start with millisecond timestamps, so sorting the paths puts the oldest file first
        // when the timestamps have equal length.
        Collections.sort(logFiles);

        return logFiles;
    }
}
