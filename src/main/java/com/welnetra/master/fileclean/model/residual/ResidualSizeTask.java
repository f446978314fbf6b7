/*
 * Background task that adds up the sizes of leftover files and, if the total is above zero, opens
 * the residual-file screen in a new task with the app name, total size, an uninstall flag and the
 * file list as extras.
 */
package com.welnetra.master.fileclean.model.residual;

import android.content.Context;
import android.content.Intent;

import com.welnetra.base.AppContext;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.util.FileUtils;
import com.welnetra.master.fileclean.residual.ResidualFileCleanActivity;

import java.util.ArrayList;

class ResidualSizeTask extends BackgroundTask {

    private final String appName;
    private final ArrayList<String> files;
    /**
     * Accumulated over all files; starts at 0 for each task.
     */
    private long totalSize;

    /**
     * ResidualCleaner passes in its own copy of the list, so this task's list is not changed when
     * the cleaner clears its paths.
     */
    public ResidualSizeTask(ArrayList<String> files, String appName) {
        this.files = files;
        this.appName = appName;
    }

    @Override
    protected void runInBackground(Object o) {
        // The parameter is cast to Void and carries no data.
        computeSize((Void) o);
    }

    protected void computeSize(Void o) {
        for (String path : files) {
            // Adds each path's size from FileUtils.sizeOf; for example, files of 1024 and 2048
            // bytes give 3072.
            totalSize += FileUtils.sizeOf(path);
        }
        launchResidualActivity(null);
    }

    @Override
    protected void onPostExecute(Object o) {
        launchResidualActivity((Void) o);
    }

    protected void launchResidualActivity(Void o) {
        // A total of zero, such as when every file is empty, opens nothing.
        if (totalSize > 0) {
            Context context = AppContext.getAppContext();
            Intent intent = new Intent(context, ResidualFileCleanActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
            // starts the screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appname", appName);
            intent.putExtra("junksize", totalSize);
            intent.putExtra("uninstall", true);
            intent.putStringArrayListExtra("files", files);
            context.startActivity(intent);
        }
    }


}
