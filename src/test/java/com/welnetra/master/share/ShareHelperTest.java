package com.welnetra.master.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.welnetra.base.util.Prefs;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.main.MainRootView;
import com.welnetra.master.share.facebook.FacebookSharePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    @Test
    public void facebookShareGoesToTheFacebookApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);

        ShareHelper.shareToFacebook(app, "title", "text", null);

        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("text/plain", share.getType());
    }

    @Test
    public void withoutTheFacebookAppTheShareOpensItsPage() throws Exception {
        AppHost.newProcess();
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainRootView root = (MainRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        AppHost.settle();

        ShareHelper.shareToFacebook(activity, "title", "text", null);
        AppHost.settle();

        assertEquals(121, root.getCurrentPosition());
        assertNotNull(AppHost.find(root, FacebookSharePage.class));
    }
}
