package com.welnetra.master.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The confirm dialog of the delete and upgrade prompts: it shows the texts it was given, its
 * button bar comes in once the window shows, and a tap on a button runs that button's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @BeforeClass
    public static void loadNativeLibrary() {
        // The main process loads libgulper at its start; the check box draws a vector icon.
        System.loadLibrary("gulper");
    }

    @Test
    public void showsItsTextsBringsInTheButtonsAndRunsTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] taps = new int[2];
        CustomDialog dialog = new CustomDialog(activity)
                .setTitleText("Delete")
                .setMessage("Delete 3 files?")
                .setCancelText("No")
                .setConfirmText("Yes")
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        taps[0]++;
                    }
                })
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        taps[1]++;
                    }
                });

        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertTrue(dialog.isShowing());
        DialogView view = dialog.dialogView;
        assertEquals("DELETE", view.titleView.getText().toString());
        assertEquals("Delete 3 files?", view.messageView.getText().toString());
        assertEquals("NO", view.cancelButton.getText().toString());
        assertEquals("YES", view.confirmButton.getText().toString());
        // The bar and both buttons start hidden and are shown by the run started on show.
        assertEquals(View.VISIBLE, view.overlayLayout.getVisibility());
        assertEquals(View.VISIBLE, view.cancelButton.getVisibility());
        assertEquals(View.VISIBLE, view.confirmButton.getVisibility());

        view.confirmButton.performClick();
        assertEquals(0, taps[0]);
        assertEquals(1, taps[1]);
    }
}
