package io.nn.lpop;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the analytics service (not rebuilt here): every event is written to the log and
 * nothing is sent anywhere.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void logAction(String action, String label) {
        Log.i(TAG, "action " + action + ": " + label);
    }

    public void logScreen(Fragment fragment, String screenName) {
        Log.i(TAG, "screen " + screenName + " (" + fragment.getClass().getSimpleName() + ")");
    }

    public static void logEvent(String event, Activity activity) {
        Log.i(TAG, "event " + event + " (" + activity.getClass().getSimpleName() + ")");
    }
}
