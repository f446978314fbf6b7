package mobi.dlclean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each layout inflates the way its user inflates it and holds every view the user looks up, in
 * the type the user casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyLayoutHoldsTheViewsItsUserBinds() {
        LayoutInflater inflater = LayoutInflater.from(context);

        // AboutPage
        View about = inflater.inflate(R.layout.about_page_layout, null);
        find(about, R.id.app_name_and_version, TextView.class);
        for (int id : new int[] {R.id.about_facebook_btn, R.id.about_twitter_btn,
                R.id.about_google_plus_btn, R.id.about_qq_group_btn}) {
            find(about, id, View.class);
        }
        for (int id : new int[] {R.id.about_upgrade_textview, R.id.about_question_textview,
                R.id.about_feedback_textview, R.id.about_rate_textview}) {
            find(about, id, TextView.class);
        }

        // IosProgressDialog
        find(inflater.inflate(R.layout.ios_progress_dialog, null), R.id.ios_progress_msg, TextView.class);

        // NotificationFactory and ToggleService fill these through RemoteViews, which only
        // inflates the view classes it allows.
        View notification = applyRemote(R.layout.notification);
        for (int id : new int[] {R.id.notification_title, R.id.notification_detail, R.id.notification_action}) {
            find(notification, id, TextView.class);
        }
        find(notification, R.id.notification_action_img, ImageView.class);
        find(notification, R.id.notification_btn, View.class);
        View normal = applyRemote(R.layout.notification_normal);
        find(normal, R.id.notification_title, TextView.class);
        find(normal, R.id.notification_detail, TextView.class);
        View toggles = applyRemote(R.layout.notification_toggle_layout);
        for (int id : new int[] {R.id.toggle_home, R.id.toggle_home_container, R.id.toggle_boost,
                R.id.toggle_boost_container, R.id.toggle_wifi, R.id.toggle_wifi_container,
                R.id.toggle_data, R.id.toggle_data_container, R.id.toggle_flashlight,
                R.id.toggle_flashlight_container, R.id.toggle_camera, R.id.toggle_camera_container}) {
            find(toggles, id, View.class);
        }
        // MyCleanWidget
        find(applyRemote(R.layout.widget_onekeyclear), R.id.onekeyClear_imageview, View.class);

        // RateDialog
        View rate = inflater.inflate(R.layout.rate_dialog, null);
        for (int id : new int[] {R.id.rate_dialog_rate, R.id.rate_dialog_opinion,
                R.id.rate_dialog_cancel, R.id.rate_dialog_share}) {
            find(rate, id, Button.class);
        }
        find(rate, R.id.rate_dialog_title, TextView.class);
        find(rate, R.id.rate_dialog_content, TextView.class);

        // OneTapBoostView inflates into itself, a FrameLayout.
        FrameLayout boost = new FrameLayout(context);
        inflater.inflate(R.layout.clear_activity, boost);
        find(boost, R.id.root_layout, View.class);
        find(boost, R.id.smoke_imageview, ImageView.class);
        find(boost, R.id.fire_imageview, ImageView.class);
        find(boost, R.id.rocket_layout, LinearLayout.class);

        // OneTapBoostResultView
        View result = inflater.inflate(R.layout.clear_result_dialog, new FrameLayout(context));
        for (int id : new int[] {R.id.clear_result_tip_1, R.id.clear_result_tip_2,
                R.id.clear_result_tip_3, R.id.clear_result_tip_4}) {
            find(result, id, TextView.class);
        }

        // BoostBoxAddItemView inflates into itself, a LinearLayout.
        LinearLayout addItem = new LinearLayout(context);
        inflater.inflate(R.layout.boost_box_add_list_item, addItem);
        find(addItem, R.id.app_item_icon, ImageView.class);
        find(addItem, R.id.appname_text, TextView.class);
        find(addItem, R.id.add_button, ImageView.class);

        // QuickActionPopup
        View item = inflater.inflate(R.layout.quickaction2_item, null);
        assertTrue(item instanceof LinearLayout);
        assertEquals("com.welnetra.ui.view.ProImageView",
                find(item, R.id.quickaction2_icon, View.class).getClass().getName());
        find(item, R.id.quickaction2_title, TextView.class);
        find(item, R.id.quickaction2_diviver, ImageView.class);
    }

    private View applyRemote(int layout) {
        return new RemoteViews(context.getPackageName(), layout).apply(context, new FrameLayout(context));
    }

    private static <T extends View> T find(View root, int id, Class<T> type) {
        View view = root.findViewById(id);
        assertTrue(root.getResources().getResourceEntryName(id) + " is missing or not a "
                + type.getSimpleName(), type.isInstance(view));
        return type.cast(view);
    }
}
