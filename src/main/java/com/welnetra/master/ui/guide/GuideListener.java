/*
 * Callbacks GuideView fires from its start button and the back key.
 */
package com.welnetra.master.ui.guide;

public interface GuideListener {

	void onAgree();
	
	void onBack();
}
