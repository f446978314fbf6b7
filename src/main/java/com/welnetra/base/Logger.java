package com.welnetra.base;

import android.util.Log;

/**
 * 统一日志输出
 */
public class Logger
{

    public static void info(String tag, String message, Object... args)
    {
        Log.i(tag, format(message, args));
    }

    public static void debug(String tag, String message, Object... args)
    {
        Log.d(tag, format(message, args));
    }

    public static void warn(String tag, String message, Object... args)
    {
        Log.w(tag, format(message, args));
    }

    public static void error(String tag, String message, Throwable error)
    {
        // The Throwable is passed through with its stack trace, and the message is not formatted.
        Log.e(tag, message, error);
    }

    public static void errorMessage(String tag, String message, Object... args)
    {
        Log.e(tag, format(message, args));
    }

    public static void verbose(String tag, String message, Object... args)
    {
        Log.v(tag, format(message, args));
    }

    private static String format(String message, Object[] args)
    {
        // Formatting happens only when arguments are given, so a message with a literal % and no
        // arguments is logged unchanged.
        return args.length > 0 ? String.format(message, args) : message;
    }
}
