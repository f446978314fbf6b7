/*
 * Defines the SDK's error type, in which each failure carries a numeric code and a message. A
 * fixed set of shared instances covers the known cases: 1xxx codes for load outcomes, 2xxx for
 * server or internal faults and 3xxx for SDK-side checks. The shared constants are thrown as they
 * are rather than created for each failure, so their stack trace points at class initialisation.
 * getMessage puts the code in front of the text for logging, while toString returns the text
 * alone.
 */
package com.obmetra.dl;

public class AdException extends Exception {
    public final String message;
    /**
     * Not final, so changing it on a shared constant changes it for every later throw of that
     * constant.
     */
    public int code;
    /**
     * Indicates that the network returned an error when requesting an ad
     */
    public static final AdException NETWORK_ERROR = new AdException(1000, "Network Error");
    /**
     * Indicates that the ad server successfully returned a response,
     * but the response contained no ad
     */
    public static final AdException NO_FILL = new AdException(1001, "No Fill");

    public static final AdException AD_RELOAD_TOO_FREQUENT = new AdException(1002, "Ad was re-loaded too frequently");

    /**
     * Indicates that the server returned an internal error
     */
    public static final AdException SERVER_ERROR = new AdException(2000, "Server Error");

    public static final AdException INTERNAL_ERROR = new AdException(2001, "Internal Error");

    public static final AdException NATIVE_AD_LOAD_FAILED = new AdException(2002, "Native ad failed to load due to missing properties");

    public static final AdException ANDROID_ID_NULL = new AdException(3000, "androidid get null");

    public static final AdException CHECK_APP_KEY_FAIL = new AdException(3001, "checkout appKey fail");

    public static final AdException INIT_NOT_COMPLETE = new AdException(3002, "init has not complete");

    public static final AdException AD_LOAD_TOO_FREQ = new AdException(3003, "ad load too freq");

    public static final AdException CLICK_URL_FAIL = new AdException(3005, "click url fail");

    public static final AdException AD_IMPL_ERROR = new AdException(3006, "ad impl error");

    public static final AdException AD_CLICK_ERROR = new AdException(3007, "ad click error");

    public static final AdException NO_AD_NOW = new AdException(3008, "no ad now");

    public AdException(int eCode, String msg) {
        super(msg);
        message = msg;
        code = eCode;
    }

    @Override
    public String getMessage() {
        // For NO_FILL this gives "1001,No Fill"; a code of zero or below leaves the plain message.
        if (code > 0) return code + "," + super.getMessage();
        return super.getMessage();
    }

    @Override
    public String toString() {
        // Returns only the text, without the class name and code that the default
        // Throwable.toString and getMessage would show.
        return message;
    }
}
