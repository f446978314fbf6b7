/*
 * Shows a help page as a navigation bar over a WebView, loading a bundled question HTML file
 * chosen by the language that LanguageChecker reports. The constructor creates the views first and
 * only then calls loadQuestionPage, which sets the bar title and colour and uses the web view.
 * Back pops the current scene from the shared SceneFactory.
 */
package com.welnetra.master.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.base.report.LanguageChecker;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.ui.view.NavigationBar;

import mobi.dlclean.boost.R;

public class QuestionPage extends SceneViewBase {
    private WebView webView;
    private LinearLayout contentLayout;
    private NavigationBar navigationBar;

    public QuestionPage(Context context) {
        super(context);
        initViews(context);
        loadQuestionPage();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(Context context) {
        navigationBar = new NavigationBar(context);
        LinearLayout.LayoutParams navbarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.page_top_container_height));
        navigationBar.setLayoutParams(navbarParams);
        navigationBar.setLeftButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InstanceCache.getInstance(SceneFactory.class).pop();
            }
        });

        webView = new WebView(context);
        // All scroll bars and fading edges are turned off.
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setFadingEdgeLength(0);
        // If enabling JavaScript throws, the page still loads, only without scripts.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            // ignored
        }
        // WRAP_CONTENT with weight 1 lets the web view grow into the height left under the bar.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // The bar is added first so it sits at the top, and it keeps the layout params set above.
        contentLayout.addView(navigationBar);
        contentLayout.addView(webView);

        addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void loadQuestionPage() {
        Resources resources = getResources();

        navigationBar.setTitle(resources.getString(R.string.menu_question));
        navigationBar.setBackgroundColor(resources.getColor(R.color.page_background));

        String filePath;
        final String lang = InstanceCache.getInstance(LanguageChecker.class).getLanguage();
        // A switch on a String throws NullPointerException if getLanguage returns null. Example:
        // "es" loads question_es.html, "zh" loads question.html with no suffix, and any unlisted
        // code such as "fr" falls back to question_en.html.
        switch (lang) {
            case "zh":
                filePath = "file:///android_asset/question.html";
                break;
            case "es":
                filePath = "file:///android_asset/question_es.html";
                break;
            case "pt":
                filePath = "file:///android_asset/question_pt.html";
                break;
            case "in":
                filePath = "file:///android_asset/question_in.html";
                break;
            case "ru":
                filePath = "file:///android_asset/question_ru.html";
                break;
            default:
                filePath = "file:///android_asset/question_en.html";
                break;
        }
        // Every branch above assigns a non-empty path, so this check always passes.
        if (!TextUtils.isEmpty(filePath)) {
            webView.loadUrl(filePath);
        }
    }
}
