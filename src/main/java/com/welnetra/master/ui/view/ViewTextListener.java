/*
 * Callback for a click on a label, receiving the view and its text.
 */
package com.welnetra.master.ui.view;

import android.view.View;

public interface ViewTextListener {

	void onLabelClick(View view, String labelText);
}
