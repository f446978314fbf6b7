/*
 * Callback that receives the selected view and position as one ViewPosition.
 */
package com.welnetra.master.ui.view;

public interface ItemSelectListener {

	void onSelect(ViewPosition view);
}
