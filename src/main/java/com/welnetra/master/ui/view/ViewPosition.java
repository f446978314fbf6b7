/*
 * Mutable pair of a view and its integer position, with public fields.
 */
package com.welnetra.master.ui.view;

import android.view.View;

public class ViewPosition {

	public View view;
	public int position;
}
