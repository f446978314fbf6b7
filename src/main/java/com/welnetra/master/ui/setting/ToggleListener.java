/*
 * Callback that a settings toggle row calls with its new checked state.
 */
package com.welnetra.master.ui.setting;

import android.view.View;

public interface ToggleListener
{
	
	void onToggle(boolean isChecked, View toggleView);
	
}
