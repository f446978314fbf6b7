/*
 * Shows a full-size WebView for a web share flow. Back key presses step back through the page
 * history. Both finished pages and load errors dismiss the loading dialog. Navigation to a URL
 * starting with the mobile home page prefix counts as a completed share: it notifies the
 * ShareCallback and shows a toast instead of loading. loadFailed is cleared by loadShareUrl and
 * set by onReceivedError, and showLoading checks it so no dialog opens once an error has already
 * arrived.
 */
package com.welnetra.master.share.facebook;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welnetra.base.Asserts;
import com.welnetra.master.ui.view.IosProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mobi.dlclean.boost.R;

public class FacebookSharePage extends FrameLayout {

    private String shareLink = "";
    WebView webView;
    ShareCallback sharedListener;
    /**
     * Only the most recently created dialog is kept, and hideLoading dismisses only that one.
     */
    private IosProgressDialog loadingDialog;
    boolean loadFailed;
    public FacebookSharePage(Context context) {
        super(context);
        initWebView(context);
    }

    private void initWebView(Context context) {
        webView = new WebView(context);
        // Focusable in touch mode so the WebView can hold focus and receive the back key through
        // its OnKeyListener.
        webView.setFocusableInTouchMode(true);
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean down = false;
                // Only ACTION_DOWN is handled, so one press steps back one page. With no history
                // it returns false and the back key passes on to the host.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        down = true;
                    }
                }

                return down;
            }
        });

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        addView(webView);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverrideUrl = false;

                // Returning true stops the WebView from loading this URL, so the current page
                // stays while the listener and toast run.
                if (url.startsWith("https://m.facebook.com/home.php")) {
                    if (sharedListener != null) {
                        sharedListener.onShared();
                    }

                    String successTips = getResources().getString(R.string.share_successfully);
                    Toast.makeText(getContext(), successTips, Toast.LENGTH_SHORT).show();
                    shouldOverrideUrl = true;
                }
                return shouldOverrideUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                hideLoading();
            }

        });

    }

    public void loadShareUrl() {
        // Cleared before each load so that an error from an earlier attempt does not stop
        // showLoading from opening the dialog.
        loadFailed = false;
        String text = shareLink;
        try {
            text = URLEncoder.encode("", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Asserts.rethrow(e);
        }

        String t = "" + text;

        webView.loadUrl(t);
    }

    public void showLoading() {
        // If the error has already been reported, its hideLoading ran before this dialog existed,
        // and nothing later would dismiss a new one.
        if (!loadFailed) {
            loadingDialog = new IosProgressDialog(getContext(), R.string.share_loading_facebook);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Null when onPageFinished or onReceivedError fires before showLoading has created any
        // dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setSharedListener(ShareCallback listener) {
        sharedListener = listener;
    }

    public void setShareLink(String shareUrl) {
        // A null link is stored as an empty string.
        this.shareLink = shareUrl == null ? "" : shareUrl;
    }
}
