/*
 * Progress dialog with its own centred, wrap-content layout and a message loaded from a string
 * resource. dispatchKeyEvent swallows the search key in every case, and it swallows back unless
 * setBackKeyAllowed(true) was called.
 */
package com.welnetra.master.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import mobi.dlclean.boost.R;

/**
 * Loading框，默认屏蔽返回键和搜索键
 */
public class IosProgressDialog extends ProgressDialog {

    private String message = null;

    private TextView messageView;

    /**
     * Only drives the back-key filter below; it is not passed to the dialog's own cancel handling.
     */
    private boolean cancelable = false;

    public IosProgressDialog(Context context, int resourceId) {
        super(context);
        message = context.getString(resourceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ios_progress_dialog);

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        messageView = (TextView) findViewById(R.id.ios_progress_msg);
        // The text is applied here rather than in the constructor because the message view exists
        // only after setContentView.
        if (message != null) {
            messageView.setText(message);
        }
    }

    public void setBackKeyAllowed(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        // Returning true consumes the key. With cancelable false, BACK makes the second condition
        // false, so the press is swallowed. SEARCH is swallowed whatever cancelable holds.
        if (key != KeyEvent.KEYCODE_SEARCH && (cancelable || key != KeyEvent.KEYCODE_BACK)) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }
}
