/*
 * Records SDK-related crash traces as text files in an "at_crash" folder under the external cache
 * directory, and queues any files already there for upload. getInstance must run first with a
 * non-null context, because it stores the context and captures the previous handler and the device
 * ids; without that, init installs nothing and saveCrashLog writes nothing. init makes this object
 * the process-wide handler. Fatal crashes are saved with type 0 and then passed on, while
 * reportException saves caught errors with type 1.
 */
package com.obmetra.dl.internal.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import com.obmetra.dl.internal.offer.OfferUtils;
import com.obmetra.dl.internal.task.CrashUploadTask;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static CrashReporter instance;
    /**
     * This is the handler in place before init replaced it; crashes are forwarded to it so the
     * platform's usual crash handling still runs.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static Context context;
    /**
     * Read once in getInstance and copied into every report header; it stays null if the first
     * context was null.
     */
    private static String androidId;
    private static String advertisingId;

    private CrashReporter(Context context) {
        CrashReporter.context = context;
    }

    /**
     * 单例模式
     *
     * @param context 上下文
     * @return 返回当前实例
     */
    //获得本类的实例，单例模式
    public static CrashReporter getInstance(Context context) {
        // Only the first call's context is used, and later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter(context);
                    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的UncaughtExceptionHandler
                    if (CrashReporter.context != null) {
                        androidId = Settings.Secure.getString(CrashReporter.context.getContentResolver(), Settings.Secure.ANDROID_ID);//获取AndroidId
                        advertisingId = OfferUtils.getStringPref(CrashReporter.context, "android_adid", "");//获取GoogleAdId
                    }
                }
            }
        }
        return instance;
    }

    //将这个类设置为未捕获异常的默认处理器
    public void init() {
        if (context != null) {
            try {
                // Without mounted external storage, the handler is not installed and no upload
                // runs; if the state check itself throws, setup continues.
                boolean sdCardExist = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
                if (!sdCardExist) {
                    Logger.debug(" init ------ no external stouage ");
                    return;
                }
            } catch (Exception e) {
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
            File dir = null;
            dir = context.getExternalCacheDir();

            if (dir != null && (dir.exists() || dir.mkdirs())) {
                StringBuilder builder = new StringBuilder();
                builder.append(dir.getAbsolutePath()).append(File.separator).append("at_crash");
                File rootFile = new File(builder.toString());

                if (rootFile.exists()) {
                    // Existing files are handed to CrashUploadTask in one batch, and a missing or
                    // empty folder starts nothing.
                    File[] files = rootFile.listFiles();
                    if (files != null && files.length > 0) {
                        CrashUploadTask crashUploadTask = new CrashUploadTask(context);
                        // executeOnExecutor exists only from API level 11, so older devices fall
                        // back to execute.
                        if (Build.VERSION.SDK_INT >= 11) {
                            crashUploadTask.executeOnExecutor(ExecutorHolder.getExecutor(), files);
                        } else {
                            crashUploadTask.execute(files);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Logger.error("<uncaughtException>: \n" + ex);
            saveCrashLog(ex, 0);
        } catch (Exception e) {
            ex.printStackTrace();
            Logger.error("<uncaughtException>-<exception>: \n" + e);
        } finally {
            // Runs even if saving failed; with no previous handler, the process exits with status
            // 0.
            if (defaultHandler != null)
                defaultHandler.uncaughtException(thread, ex);
            else
                System.exit(0);
        }
    }

    public static void reportException(Throwable e) {
        saveCrashLog(e, 1);
    }

    /**
     * Writes nothing when the exception, its text or the context is missing, when a directory
     * can't be made, or when the trace doesn't mention the SDK package.
     */
    private static void saveCrashLog(Throwable ex, int crashType) {
        //将异常堆栈写入外部缓存目录下的 at_crash 文件夹
        if (ex == null || context == null || TextUtils.isEmpty(ex.toString())) {
            return;
        }

        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null || (!externalCacheDir.exists() && !externalCacheDir.mkdirs())) {
            return;
        }

        StringBuilder traceSb = new StringBuilder();
        traceSb.append(externalCacheDir.getAbsolutePath()).append(File.separator).append("at_crash");//外部存储路径.加上文件路径
        File fileParent = new File(traceSb.toString());
        if (!fileParent.exists()) {
            if (!fileParent.mkdirs()) {
                return;
            }
        }
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        // Appends the trace of each cause in the chain, walking getCause until it returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String error = result.toString();

        // Traces that never pass through the com.obmetra.dl package are only logged, so a crash in
        // the host app alone leaves no file.
        if (TextUtils.isEmpty(error) || !error.contains("com.obmetra.dl")) {
            Logger.error("saveExceptions " + error);
            return;
        }
        File traceFile = new File(fileParent.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".txt");//文件的绝对路径
        boolean ret = false;
        try {
            ret = traceFile.createNewFile();
        } catch (IOException e) {
            Logger.error("<uncaughtException>-<saveExceptions>: \n" + e);
        }
        // Files are named after the current time in milliseconds, and createNewFile returns false
        // if that name already exists; in that case, for example two saves in the same
        // millisecond, the report is dropped.
        if (!ret) {
            return;
        }

        // One header line of pipe-separated key=value pairs goes before the trace, e.g.
        // aid=X|gaid=Y|pkg=P|...|crash_type=1, followed by a newline.
        StringBuilder builder = new StringBuilder();
        String pkg = context.getPackageName();
        String versionName = "";
        try {
            // If the package lookup fails, the version stays an empty string.
            versionName = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("<uncaughtException>-<saveExceptions>: \n" + e);
        }
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        builder.append("aid=").append(androidId).append("|")
                .append("gaid=").append(advertisingId).append("|")
                .append("pkg=").append(pkg).append("|")
                .append("version=").append(versionName).append("|")
                .append("model=").append(model).append("|")
                .append("os_version=").append(osVersion).append("|")
                .append("sdk_version=").append("4.3.0.5.14").append("|")
                .append("time=").append(System.currentTimeMillis()).append("|")
                .append("crash_type=").append(crashType)
                .append("\n");
        error = builder.toString() + error;

        // Write errors are only logged and can leave a partial or empty file, and the writer is
        // closed in every case.
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(traceFile);
            fileWriter.write(error);
        } catch (Exception e) {
            Logger.error("<uncaughtException>-<saveExceptions>: \n" + e);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
