/*
 * Callback for a click or long-click on an item at a position.
 */
package com.welnetra.master.ui.view;

import android.view.View;

public interface ItemActionListener {
	void onItemClick(View view, int position);
	void onItemLongClick(View view, int position);
}
