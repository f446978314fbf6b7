/*
 * Callback for a SquareCheckBox whose checked state has changed.
 */
package com.welnetra.master.ui.view;

public interface SquareCheckBoxListener {
	void onCheckedChanged(SquareCheckBox checkBox, boolean isChecked);
}
