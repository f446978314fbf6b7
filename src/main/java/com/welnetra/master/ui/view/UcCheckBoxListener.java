/*
 * Callback for a UcCheckBox whose checked state has changed.
 */
package com.welnetra.master.ui.view;

public interface UcCheckBoxListener {
	void onCheckedChanged(UcCheckBox checkBox, boolean isChecked);
}
