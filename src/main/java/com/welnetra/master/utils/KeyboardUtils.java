/*
 * Hides the soft keyboard for a view's window through the application's input method service.
 */
package com.welnetra.master.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welnetra.base.AppContext;

public class KeyboardUtils {

    /** 隐藏输入法 */
    public static void hideKeyboard(View view) {
        // A null view is ignored; otherwise the view's window token tells the input method which
        // window to hide the keyboard from, with no extra flags.
        if (view != null) {
            InputMethodManager inputMgr = (InputMethodManager) AppContext.getAppContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
}
