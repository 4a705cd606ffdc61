package com.ixsalin.iptv.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.models.OnlineUserModel;

import java.util.TimeZone;

/** The app's settings, in one SharedPreferences file. */
public class PrefManager {

    public static final String PREF_NAME = "iptv_prefs";
    public static final String KEY_REMOTE_CONFIG = "remote_config_json";
    public static final String KEY_ONLINE_USER = "online_user_json";
    public static final String KEY_TIME_ZONE_ID = "time_zone_id";

    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveRemoteConfigJson(String json) {
        preferences.edit().putString(KEY_REMOTE_CONFIG, json).apply();
    }

    public String getRemoteConfigJson() {
        return preferences.getString(KEY_REMOTE_CONFIG, null);
    }

    /** The signed-in online account, or null when there is none. */
    public OnlineUserModel getOnlineUser() {
        String json = preferences.getString(KEY_ONLINE_USER, null);
        return json == null ? null : new Gson().fromJson(json, OnlineUserModel.class);
    }

    /** The time zone the guide times are shown in; the device's unless one is chosen. */
    public String getTimeZoneId() {
        return preferences.getString(KEY_TIME_ZONE_ID, TimeZone.getDefault().getID());
    }
}
