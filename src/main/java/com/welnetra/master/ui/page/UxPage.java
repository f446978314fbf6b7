package com.welnetra.master.ui.page;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class UxPage extends FrameLayout {

    private static final String TAG = UxPage.class.getSimpleName();

    private WebView webView;
    private DoneCallback backListener;

    protected UxPage() {
        super(null);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back is handled before the input method sees it, on key down only. Returning true
        // consumes the back key; other keys go through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (backListener != null) {
                        backListener.onDone();
                    }
                }
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);

    }

}
