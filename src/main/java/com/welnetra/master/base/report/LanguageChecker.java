/*
 * Compares the language code of the app configuration's locale against fixed two-letter codes.
 */
package com.welnetra.master.base.report;

import com.welnetra.base.AppContext;

public class LanguageChecker {

    /**
     * Static, but set only by the private constructor, so until an instance exists every check
     * returns false and getLanguage returns null.
     */
    private static String languageCode;

    private LanguageChecker() {
        languageCode = AppContext.getConfiguration2().locale.getLanguage();
    }

    public boolean isChinese() {
        return "zh".equals(languageCode);
    }

    public boolean isEnglish() {
        return "en".equals(languageCode);
    }

    public boolean isSpanish() {
        return "es".equals(languageCode);
    }

    public boolean isPortuguese() {
        return "pt".equals(languageCode);
    }

    public boolean isIndonesian() {
        // Locale reports Indonesian with the legacy code "in" rather than "id", so the match
        // depends on that mapping.
        return "in".equals(languageCode);
    }

    public boolean isRussian() {
        return "ru".equals(languageCode);
    }

    public String getLanguage() {
        return languageCode;
    }
}
