/*
 * Thin static wrappers that forward a tag and message to android.util.Log at the debug, info and
 * warn levels.
 */
package com.talrobex.common;

public final class Log {
    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
