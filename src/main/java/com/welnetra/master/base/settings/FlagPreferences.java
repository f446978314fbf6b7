/*
 * Stores one boolean flag in a named preference store, false until set; setEnabled writes it
 * synchronously with commit.
 */
package com.welnetra.master.base.settings;

import com.welnetra.data.PreferenceStorage;

public final class FlagPreferences extends PreferenceStorage {

	private FlagPreferences() {
		super("srsd");
	}
	
	public boolean isEnabled() {
		return getPreferences().getBoolean("RRR_)rg][p", false);
	}
	
	public void setEnabled(boolean enabled) {
		getPreferences().edit().putBoolean("RRR_)rg][p", enabled).commit();
	}
	
}
