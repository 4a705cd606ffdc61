package com.ixsalin.iptv.android.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class UtilMethods {

    private UtilMethods() {
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    /** Trims the URL and drops its trailing slashes. */
    public static String normalizeUrl(String url) {
        String normalized = url.trim();
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /** The UTC date in the given pattern as epoch milliseconds, or 0 when it does not match. */
    public static long parseDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
