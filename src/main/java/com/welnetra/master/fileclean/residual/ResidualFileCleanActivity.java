/*
 * Shows a confirmation dialog offering to delete an app's leftover files, then deletes them and
 * closes. onCreate reads the file list, total size, app name and uninstall flag from the intent
 * extras. showClearDialog builds the message from a string template, with the size and app name
 * highlighted. Cancel, back and dialog cancel all close the activity without deleting anything,
 * and trackAction counts both cancel and confirm.
 */
package com.welnetra.master.fileclean.residual;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.welnetra.base.AppContext;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.dialog.CustomDialog;

import java.util.ArrayList;

import mobi.dlclean.boost.R;

public class ResidualFileCleanActivity extends Activity {
    /**
     * Paths to delete; null when the extra is missing, which the confirm handler treats like an
     * empty list.
     */
    ArrayList<String> junkFiles;
    /**
     * Total size passed by the caller; the dialog and the final toast show it as given, without
     * measuring it again.
     */
    long junkSize;
    private String appName;
    private boolean uninstall;
    private boolean apkUninstallMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        junkFiles = intent.getStringArrayListExtra("files");
        junkSize = intent.getLongExtra("junksize", 0);
        appName = intent.getStringExtra("appname");
        // A missing name becomes empty so that the replace and indexOf calls below get a non-null
        // string.
        if (appName == null) {
            appName = "";
        }
        uninstall = intent.getBooleanExtra("uninstall", false);
        showClearDialog();
    }

    private void showClearDialog() {
        String readJunkSize = SizeFormatter.formatSize(junkSize);
        StringUtils.checkNotNull(appName);
        StringUtils.checkNotNull(readJunkSize);
        // The uninstall flag picks the template, and each placeholder is replaced wherever it
        // occurs.
        String msg = getString(
                uninstall ? R.string.remainfile_clear_tips : R.string.install_clear_tips)
                .replace("$CLEAR_SIZE$", readJunkSize);
        msg = msg.replace("$APP_NAME$", appName);
        // indexOf finds only the first match, so each highlight covers the first occurrence; for
        // example, if the formatted size "2.5 MB" starts at index 6, its span runs from 6 to 12.
        int readSizeStart = msg.indexOf(readJunkSize);
        int appNameStart = msg.indexOf(appName);

        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        ForegroundColorSpan span = new ForegroundColorSpan(0xFF5C9AE4);
        ssb.setSpan(span, readSizeStart,
                readSizeStart + readJunkSize.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan appSpan = new ForegroundColorSpan(0xFF5C9AE4);
        ssb.setSpan(appSpan, appNameStart, appNameStart + appName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Resources resources = getResources();
        final CustomDialog deleteReadFileDialog = new CustomDialog(this);
        // Neither back nor outside touches cancel the dialog; the key listener below handles back.
        deleteReadFileDialog.setCancelable(false);
        deleteReadFileDialog.setTitleText(R.string.app_name)
                .setMessage(ssb)
                .setCancelText(
                        resources.getString(R.string.dialog_button_cancel).toUpperCase(AppContext.getConfiguration2().locale))
                .setConfirmText(
                        resources.getString(R.string.quick_clear_button)
                                .toUpperCase(AppContext.getConfiguration2().locale))
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackAction(true);
                        deleteReadFileDialog.dismiss();
                        finish();
                    }
                })
                .setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        trackAction(false);
                        // With no files nothing is deleted, but the toast still reports the full
                        // junkSize.
                        if (junkFiles == null || junkFiles.isEmpty()) {
                            onCleanFinished();
                            return;
                        }
                        // Deletion runs inside this click handler on the UI thread, one path after
                        // another.
                        for (String file : junkFiles) {
                            FileUtils.deleteRecursively(file);
                        }
                        onCleanFinished();
                    }

                    // Shows the completion toast with the formatted size, then closes the dialog
                    // and the activity.
                    private void onCleanFinished() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ResidualFileCleanActivity.this,
                                        ResidualFileCleanActivity.this
                                                .getString(R.string.clear_end_tips)
                                                .replace("$CLEAR_SIZE$",
                                                        SizeFormatter.formatSize(junkSize)),
                                        Toast.LENGTH_SHORT).show();
                                deleteReadFileDialog.dismiss();
                                finish();
                            }
                        });
                    }
                });

        // Any cancel of the dialog also ends the activity, so the activity never remains without
        // its dialog.
        deleteReadFileDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });

        deleteReadFileDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // Back dismisses and finishes directly, and returning true consumes the key
                // because the dialog is not cancelable.
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
        deleteReadFileDialog.show();
    }

    /**
     * Logs the choice under DialogClean.info: the class is ApkInstall in install mode, and
     * ApkUninstall or ApkUninstall.info in uninstall mode depending on apkUninstallMode.
     */
    final void trackAction(boolean isCancel) {
        String category = "DialogClean.info";
        String clazzName;
        if (uninstall) {
            clazzName = apkUninstallMode ? "ApkUninstall.info" : "ApkUninstall";
        } else {
            clazzName = "ApkInstall";
        }

        String action = "clean";
        if (isCancel) {
            action = "cancel";
        }
        Statistics.trackEvent(category, clazzName, action);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so the statistics session matches the time the
        // activity is visible.
        Statistics.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Statistics.stop(this);
    }

}
