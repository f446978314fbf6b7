/*
 * Toast whose content is a BoostToastView holding the message, created with the application
 * context so callers need not pass one. makeText sets the view, text and duration, and leaves
 * showing the toast to the caller.
 */
package com.welnetra.master.ui.toast;

import android.content.Context;
import android.widget.Toast;

import com.welnetra.base.AppContext;

public class BoostToast extends Toast{


    private BoostToast(Context context) {
        super(context);
    }

    public static BoostToast makeText(CharSequence text, int duration) {
        BoostToast toast = new BoostToast(AppContext.getAppContext());
        BoostToastView contentView = new BoostToastView(AppContext.getAppContext());
        toast.setView(contentView);
        contentView.setMessage(text);
        toast.setDuration(duration);

        return toast;
    }

}
