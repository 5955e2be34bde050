// A small stand-in for the LogUtils library, written for this project from its callers
// (own code, not recalled from the library).
package com.apkfuns.logutils;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import whty.app.netread.config.InternalConfig;

/** Static logging helpers that write to android.util.Log under the app's log tag. */
public final class LogUtils {

    private static final String TAG = InternalConfig.LogTag;

    private LogUtils() {
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String format, Object... args) {
        Throwable tr = throwableOf(args);
        if (tr != null) {
            Log.d(TAG, message(format, args), tr);
        } else {
            Log.d(TAG, message(format, args));
        }
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String format, Object... args) {
        Throwable tr = throwableOf(args);
        if (tr != null) {
            Log.e(TAG, message(format, args), tr);
        } else {
            Log.e(TAG, message(format, args));
        }
    }

    /** Logs the text as indented JSON, or as it is when it is not JSON. */
    public static void json(String json) {
        String text = json;
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonObject() || element.isJsonArray()) {
                text = new GsonBuilder().setPrettyPrinting().create().toJson(element);
            }
        } catch (RuntimeException notJson) {
            // Not JSON: the raw text is logged.
        }
        Log.d(TAG, String.valueOf(text));
    }

    /**
     * The format with the arguments filled in; a trailing Throwable is not a format argument
     * (it is logged with its stack trace instead).
     */
    private static String message(String format, Object[] args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        int count = throwableOf(args) != null ? args.length - 1 : args.length;
        if (count == 0) {
            return String.valueOf(format);
        }
        Object[] formatArgs = new Object[count];
        System.arraycopy(args, 0, formatArgs, 0, count);
        return String.format(format, formatArgs);
    }

    private static Throwable throwableOf(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
