/*
 * Shows the app's bundled privacy page, read from assets by a WebView, under a navigation bar
 * titled from the privacy string. The constructor builds the views before binding, titling and
 * loading, since those steps use them, and loading starts at construction even while the panel is
 * hidden. The bar's left button forwards its click to whatever listener the owner sets, which
 * GuideView uses to hide the panel.
 */
package com.welnetra.master.ui.guide;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welnetra.master.ui.view.NavigationBar;
import com.welnetra.ui.units.Dimens;

import mobi.dlclean.boost.R;

public class PrivacyView extends FrameLayout {
    private Context context;
    private NavigationBar navigationBar;
    private WebView webView;

    public PrivacyView(Context context) {
        super(context);
        this.context = context;
        initContent();
        bindListeners();
        applyTitle();
        loadPage();
    }

    private void initContent() {
        // Setup containers
        LinearLayout mainContainer = new LinearLayout(context);
        mainContainer.setOrientation(LinearLayout.VERTICAL);

        navigationBar = new NavigationBar(context);

        webView = new WebView(context);
        webView.setPadding(0, Dimens.dpToPx(10), 0, 0);

        Resources resources = context.getResources();

        int navigationContainerHeight = resources.getDimensionPixelSize(R.dimen.page_top_container_height);
        LinearLayout.LayoutParams navigationParams = new LinearLayout.LayoutParams(-1, navigationContainerHeight);
        mainContainer.addView(navigationBar, navigationParams);

        // Zero height with weight one gives the WebView all vertical space under the fixed-height
        // bar.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, 0);
        contentParams.weight = 1;
        mainContainer.addView(webView, contentParams);
        addView(mainContainer, new LinearLayout.LayoutParams(-1, -1));
    }

    private void applyTitle() {
        Resources resources = context.getResources();
        navigationBar.setTitle(resources.getText(R.string.privacy));
    }

    private void loadPage() {
        webView.loadUrl("file:///android_asset/www/privacy.html");
    }

    /**
     * Set by the owner through setBackListener; while it is null, the back button does nothing.
     */
    OnClickListener backListener;
    void bindListeners() {
        navigationBar.setLeftButtonListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            }

        });
    }

    public void setBackListener(OnClickListener backListener) {
        this.backListener = backListener;
    }
}
