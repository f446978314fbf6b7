/*
 * Single-line text field for a box name with no suggestions and no background. Unless empty text
 * is allowed, it restores the last non-empty text when it is left empty on a focus change. Outside
 * code follows focus through setFocusListener, because the public focus-change setter throws.
 */
package com.welnetra.master.boostbox;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.master.ui.view.CancelableEditText;

/**
 * Input box for box name
 *
 */
public class BoostBoxNameEditText extends CancelableEditText {
    /**
     * When false, an empty name is replaced by lastText on the next focus change.
     */
    boolean allowEmpty = false;
    /**
     * The most recent non-empty text, captured when focus is gained and on each focus change where
     * the text is not empty.
     */
    String lastText = "";

    public BoostBoxNameEditText(Context context) {
        super(context);

        // super is called directly because this class's own override throws. The field already
        // holds its listener, since field initializers run before this constructor body.
        super.setOnFocusChangeListener(focusChangeListener);

        setBackgroundDrawable(null);
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    FocusListener focusListener;

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // The internal listener must stay installed, so outside listeners go through
        // setFocusListener instead.
        throw new IllegalAccessError("Use setFocusListener instead.");
    }

    /**
     * Listener for focus change
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // For example, gaining focus with "Games" stores "Games". If the user clears the field
            // and focus then leaves, the empty text is replaced by "Games".
            if (hasFocus) {
                lastText = getText().toString();
            }
            if (!allowEmpty) {
                String text = getText().toString();
                if (TextUtils.isEmpty(text)) {
                    // If lastText is also empty, the field is left empty.
                    if (!TextUtils.isEmpty(lastText)) {
                        setText(lastText);
                    }
                } else {
                    lastText = text;
                }
            }
            // The outside listener hears about the change after any text has been restored.
            if (focusListener != null) {
                focusListener.onFocusChanged(hasFocus);
            }
        }
    };
}
