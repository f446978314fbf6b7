/*
 * Shows the privacy policy as a navigation bar with a back action above a WebView that loads a
 * bundled HTML asset. The constructor builds the views before it binds the listener and sets the
 * title, because both use the navigationBar created in buildLayout. The HTML is loaded again on
 * every onHiding call, not at construction.
 */
package com.welnetra.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.ui.view.NavigationBar;
import com.welnetra.ui.units.Dimens;

import mobi.dlclean.boost.R;

public class PrivacyPage extends SceneViewBase {
    private WebView webView;
    private Context context;
    private NavigationBar navigationBar;

    public PrivacyPage(Context context) {
        super(context);
        this.context = context;
        buildLayout();
        bindBackListener();
        applyTitle();
    }

    private void buildLayout() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        navigationBar = new NavigationBar(context);
        webView = new WebView(context);

        // Adds a 10 dp gap, converted to pixels, between the bar and the page content.
        webView.setPadding(0, Dimens.dpToPx(10.0f), 0, 0);

        // getDimensionPixelSize rounds the dimension to whole pixels for the fixed bar height.
        int barHeight = context.getResources().getDimensionPixelSize(R.dimen.page_top_container_height);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, barHeight);
        container.addView(navigationBar, barParams);

        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        webParams.weight = 1.0f;
        container.addView(webView, webParams);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(container, rootParams);
    }

    private void applyTitle() {
        Resources resources = context.getResources();
        navigationBar.setTitle(resources.getText(R.string.privacy));
    }

    private void loadPrivacyHtml() {
        // Loads www/privacy.html from the app's assets folder.
        webView.loadUrl("file:///android_asset/www/privacy.html");
    }

    void bindBackListener() {
        navigationBar.setLeftButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InstanceCache.getInstance(SceneFactory.class).pop();
            }
        });
    }

    @Override
    public void onHiding(boolean isPush, PooledIntMap extra) {
        this.loadPrivacyHtml();
    }

}
