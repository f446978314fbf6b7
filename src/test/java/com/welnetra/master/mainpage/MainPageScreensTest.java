package com.welnetra.master.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.welnetra.base.app.App;
import com.welnetra.base.util.Prefs;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.base.report.ProcessInfo;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.ui.guide.GuideView;
import com.welnetra.master.ui.guide.PrivacyView;
import com.welnetra.master.ui.page.AboutPage;
import com.welnetra.master.ui.page.PrivacyPage;
import com.welnetra.master.ui.page.QuestionPage;
import com.welnetra.master.ui.setting.SettingPage;
import com.welnetra.master.ui.storageinfo.StorageInfoPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import mobi.dlclean.boost.R;

/**
 * Each screen of the home page, opened the way a user opens it, showing its data.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageScreensTest {

    private static final long BLOCK = 4096;
    private Context context;
    private MainActivity activity;
    private MainPage page;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        AppHost.setMemory(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 600000, 500000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3000000, 1000000, 900000);
    }

    private void launch(boolean agreed) {
        if (agreed) {
            Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
        }
        activity = AppHost.openMainActivity();
        page = AppHost.find(activity.getWindow().getDecorView(), MainPage.class);
    }

    private <T extends View> T top(Class<T> type) {
        T view = AppHost.find(activity.getWindow().getDecorView(), type);
        assertNotNull(type.getSimpleName() + " not shown", view);
        return view;
    }

    @Test
    public void homePageShowsMemoryAndSummedStorage() {
        launch(true);
        long ram = ProcessInfo.getTotalMemory();
        assertTrue(AppHost.texts(page.internalMeter).toString(), AppHost.texts(page.internalMeter).contains(
                SizeFormatter.formatSize(ram - (512L << 20)) + " / " + SizeFormatter.formatSize(ram)));
        // Data and external volume differ, so both are counted: 4000000 blocks, 1400000 free.
        assertTrue(AppHost.texts(page.externalMeter).toString(), AppHost.texts(page.externalMeter).contains(
                SizeFormatter.formatSize(2600000 * BLOCK) + " / " + SizeFormatter.formatSize(4000000 * BLOCK)));
    }

    @Test
    public void firstStartShowsTheGuideUntilAgreed() {
        launch(false);
        GuideView guide = top(GuideView.class);
        // The consent text opens the privacy page inside the guide.
        assertTrue(AppHost.clickText(guide, R.string.join_ux_program));
        WebView privacy = AppHost.find(top(PrivacyView.class), WebView.class);
        assertEquals("file:///android_asset/www/privacy.html", shadowOf(privacy).getLastLoadedUrl());
        // Back closes the privacy page and leaves the guide up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(AppHost.find(guide, PrivacyView.class));
        assertFalse(activity.isFinishing());

        AppHost.find(guide, Button.class).performClick();
        AppHost.settle();
        assertTrue(Prefs.getBooleanIn("QuickSettings", "setting_anonymous_statistics", false));
        assertNull(AppHost.find(activity.getWindow().getDecorView(), GuideView.class));
    }

    @Test
    public void storageMeterOpensTheStorageBreakdown() {
        launch(true);
        page.externalMeter.performClick();
        AppHost.settle();
        // The sizes are read on a background thread: settle until they show, for a loaded machine.
        String total = SizeFormatter.formatSize(4000000 * BLOCK);
        for (int i = 0; i < 50 && !AppHost.texts(top(StorageInfoPage.class)).contains(total); i++) {
            AppHost.settle();
        }
        List<String> shown = AppHost.texts(top(StorageInfoPage.class));
        // The total tab: both volumes, 4000000 blocks with 1400000 available.
        assertTrue(shown.toString(), shown.contains(SizeFormatter.formatSize(4000000 * BLOCK)));
        assertTrue(shown.toString(), shown.contains(SizeFormatter.formatSize(1400000 * BLOCK)));
    }

    @Test
    public void menuOpensSettingsWhoseTogglesWriteTheirKeys() {
        launch(true);
        page.ringView.performClick();
        AppHost.settle();
        AppHost.clickText(page.overflowMenu.getContentView(), R.string.menu_setting);
        AppHost.settle();
        SettingPage settings = top(SettingPage.class);
        assertTrue(AppHost.clickText(settings, R.string.settings_junk_alert));
        assertFalse(Prefs.getBooleanIn("QuickSettings", "setting_junk_notify", true));
    }

    @Test
    public void logoOpensAboutAndItsFaqLink() {
        launch(true);
        page.logoLayout.performClick();
        AppHost.settle();
        AboutPage about = top(AboutPage.class);
        assertTrue(AppHost.texts(about).contains(context.getString(R.string.app_name) + " " + App.getVersionName()));

        about.findViewById(R.id.about_question_textview).performClick();
        AppHost.settle();
        WebView web = AppHost.find(top(QuestionPage.class), WebView.class);
        assertEquals("file:///android_asset/question_en.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void privacyPageShowsThePolicy() {
        launch(true);
        // Scene 125's one opener is the guide toggle page's consent text, a page that nothing
        // opens: its call is made here.
        InstanceCache.getInstance(SceneFactory.class).navigateTo(125);
        AppHost.settle();
        WebView web = AppHost.find(top(PrivacyPage.class), WebView.class);
        assertEquals("file:///android_asset/www/privacy.html", shadowOf(web).getLastLoadedUrl());
    }
}
