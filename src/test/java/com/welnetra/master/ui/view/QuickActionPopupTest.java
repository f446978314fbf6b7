package com.welnetra.master.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.master.model.RowItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.dlclean.boost.R;

/**
 * The overflow popup of the home page and the list pages: it shows one row per item, a tap runs
 * the tapped item's listener, and Back hides it through the reversed run.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickActionPopupTest {

    private static void runFrames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void showsItsRowsReportsTheTappedOneAndHidesOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        runFrames();

        final List<Object> tapped = new ArrayList<>();
        QuickActionPopup popup = new QuickActionPopup(anchor);
        for (String title : new String[] {"Settings", "About"}) {
            RowItem item = new RowItem();
            item.setTitle(title);
            item.setTag(title);
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapped.add(v.getTag());
                }
            });
            popup.addItem(item);
        }

        popup.show();
        runFrames();
        assertTrue(popup.isShowing());
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertEquals("Settings", ((TextView) rows.getChildAt(0).findViewById(R.id.quickaction2_title)).getText().toString());
        assertEquals("About", ((TextView) rows.getChildAt(1).findViewById(R.id.quickaction2_title)).getText().toString());
        // Only the last row goes without its divider.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.quickaction2_diviver).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.quickaction2_diviver).getVisibility());

        rows.getChildAt(1).performClick();
        assertEquals(Arrays.asList((Object) "About"), tapped);

        // Back hides it: the popup stays until the reversed run has ended, then it is dismissed.
        popup.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(popup.isShowing());
        runFrames();
        assertFalse(popup.isShowing());

        // A hidden popup opens again on the next show, with its rows rebuilt, not stacked.
        popup.show();
        runFrames();
        assertTrue(popup.isShowing());
        assertEquals(2, ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildCount());
    }
}
