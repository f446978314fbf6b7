/*
 * Single-method callback that receives a changed float value.
 */
package com.welnetra.master.ui.view;

public interface ValueChangeListener {

	void onValueChanged(float newPercent);
}
