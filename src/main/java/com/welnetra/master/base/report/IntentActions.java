/*
 * Chooses the camera launch action: image capture on one exact device model, ACTION_MAIN on all
 * others.
 */
package com.welnetra.master.base.report;

import android.content.Intent;
import android.os.Build;

public class IntentActions {

    public static String getLaunchAction() {
        return Build.MODEL.equals("Micromax A069") ? "android.media.action.IMAGE_CAPTURE" : Intent.ACTION_MAIN;
    }

}
