/*
 * Reports the default language code and time-zone ID, reading them fresh from Locale and TimeZone
 * on each call with nothing cached.
 */
package com.welnetra.master.base.locale;

import java.util.Locale;
import java.util.TimeZone;

import com.welnetra.data.ObservableBase;

public class LocaleInfo extends ObservableBase {

	protected LocaleInfo() {
		// noop
	}
	 
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public String getTimeZoneId() {
		return TimeZone.getDefault().getID();
	}
	
}
