/*
 * Copies the run_pie asset into the app's data directory and marks it executable, but only on SDK
 * levels below 16 when App.getUpgradeType() is not 1.
 */
package com.welnetra.master.base.report;

import android.content.pm.ApplicationInfo;

import com.welnetra.base.Asserts;
import com.welnetra.base.AppContext;
import com.welnetra.base.SdkInfo;
import com.welnetra.base.app.App;
import com.welnetra.base.util.AssetCopier;

import java.io.File;
import java.io.IOException;

public class PieInstaller {

    public static String getPiePath() {
        ApplicationInfo applicationInfo = AppContext.getAppContext().getApplicationInfo();
        return applicationInfo.dataDir + File.separator + "run_pie";
    }

    public static void install() {
        if (SdkInfo.sdkInt < 16 && App.getUpgradeType() != 1) {
            AssetCopier.copyAsset("run_pie", getPiePath(), true);
    
            try {
                // chmod 755 makes the copy executable, and waitFor blocks until chmod exits, so
                // the file is ready when install returns; interrupts and I/O errors are rethrown
                // through Asserts.
                Runtime.getRuntime().exec(new String[] { "chmod", "755", getPiePath() }).waitFor();
            } catch (InterruptedException e) {
                Asserts.rethrow(e);
            } catch (IOException e) {
                Asserts.rethrow(e);
            }
        }
    }
}
