package com.welnetra.master.mainpage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.ui.guide.GuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import mobi.dlclean.boost.R;

/**
 * The start command (not a test; surefire runs it only when named): launches MainActivity the
 * way Android does on a tap of the launcher icon, lets the main looper run, prints the texts on
 * screen and writes a PNG of it.
 *
 *   mvn -B -q test -Dtest=MainLauncher [-Dstart.open=guide|2|10|13|14] [-Dstart.png=FILE]
 *
 * On the first start the guide shows; unless start.open=guide, its start button is pressed and
 * the home page shows. start.open then taps the home page the way a user reaches that screen:
 * 2 the storage meter, 10 the overflow menu's settings row, 13 the logo, 14 the logo and then the
 * FAQ link of the about page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainLauncher {

    @Test
    public void start() throws Exception {
        AppHost.newProcess();
        AppHost.installThisMachine();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        View decor = controller.get().getWindow().getDecorView();
        AppHost.settle();

        String open = System.getProperty("start.open", "");
        GuideView guide = AppHost.find(decor, GuideView.class);
        if (guide != null && !"guide".equals(open)) {
            AppHost.find(guide, Button.class).performClick();
            AppHost.settle();
        }

        MainPage page = AppHost.find(decor, MainPage.class);
        switch (open) {
            case "2":
                page.externalMeter.performClick();
                break;
            case "10":
                page.ringView.performClick();
                AppHost.settle();
                AppHost.clickText(page.overflowMenu.getContentView(), R.string.menu_setting);
                break;
            case "13":
                page.logoLayout.performClick();
                break;
            case "14":
                page.logoLayout.performClick();
                AppHost.settle();
                decor.findViewById(R.id.about_question_textview).performClick();
                break;
        }
        AppHost.settle();

        // The guide covers the home page: only its texts are on screen.
        guide = AppHost.find(decor, GuideView.class);
        print(guide != null ? guide : decor);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] written to " + png.getAbsolutePath());
    }

    /**
     * Prints each shown text in drawing order; a web view shows the text of the page it loaded.
     */
    private static void print(View view) throws Exception {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("[text] " + text);
            }
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("[web] " + url);
            if (url != null && url.startsWith("file:///android_asset/")) {
                try (InputStream in = view.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
                    String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
                    for (String line : html.replaceAll("<[^>]+>", "\n").split("\n")) {
                        if (!line.trim().isEmpty()) {
                            System.out.println("[web] " + line.trim());
                        }
                    }
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
