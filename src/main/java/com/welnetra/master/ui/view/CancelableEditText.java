/*
 * Edit text that, when Back is released while the input method is up, drops focus and hides the
 * keyboard instead of passing the key on.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welnetra.master.utils.KeyboardUtils;

public class CancelableEditText extends EditText {

    public CancelableEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // Only the up action is intercepted; the down action still reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_UP)) {
            clearFocus();
            KeyboardUtils.hideKeyboard(this);
            return true;
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
