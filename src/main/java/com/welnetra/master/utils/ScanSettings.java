package com.welnetra.master.utils;

import com.welnetra.base.util.Prefs;

/**
 * Scan switches kept in the default preferences.
 */
public class ScanSettings {
    static final String KEY_AUTO_SCAN_DISABLED = "auto_scan_disabled";

    /**
     * False until the switch is stored, so the system cache scan runs on resume by default.
     */
    public static boolean isAutoScanDisabled() {
        return Prefs.defaultPrefs().getBoolean(KEY_AUTO_SCAN_DISABLED, false);
    }
}
