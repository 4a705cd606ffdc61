package com.ixsalin.iptv.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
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
        // Text without its own zone is read as UTC, not as the device zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse may stop before the end of the text, so trailing text after a match is
            // ignored; a null date throws instead of returning 0.
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A date as "dd-MMM-yyyy HH:mm:ss": a server's epoch seconds (all digits) are converted, any
     * other text is only trimmed; null becomes "".
     */
    public static String cleanDate(String date) {
        if (date == null) {
            return "";
        }
        String trimmed = date.trim();
        // Seconds times 1000 give the milliseconds Date expects, shown in the device zone; more
        // than 19 digits makes parseLong throw.
        if (trimmed.matches("\\d+")) {
            return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault())
                    .format(new Date(Long.parseLong(trimmed) * 1000));
        }
        return trimmed;
    }

    /** True when a parental PIN is set, so protected items ask for it. */
    public static boolean isPinRequired(String pinCode) {
        return pinCode != null && !pinCode.isEmpty();
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not a context's; e.g. 10dp at density 2.75 is 27.5,
        // which rounds to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
