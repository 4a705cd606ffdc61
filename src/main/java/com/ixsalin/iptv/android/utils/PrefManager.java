package com.ixsalin.iptv.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.models.OnlineUserModel;

import java.util.TimeZone;

/** The app's settings, in one SharedPreferences file. */
public class PrefManager {

    /**
     * Every key below lives in this one private file; renaming the file or a key loses the value
     * saved under it.
     */
    public static final String PREF_NAME = "iptv_prefs";
    public static final String KEY_REMOTE_CONFIG = "remote_config_json";
    public static final String KEY_ONLINE_USER = "online_user_json";
    public static final String KEY_TIME_ZONE_ID = "time_zone_id";
    public static final String KEY_DEFAULT_VOD_PLAYER = "default_vod_player";
    public static final String KEY_DEFAULT_SERIES_PLAYER = "default_series_player";
    public static final String KEY_VOD_SORT_MODE = "vod_sort_mode";
    public static final String KEY_SERIES_SORT_MODE = "series_sort_mode";
    public static final String KEY_PARENTAL_PIN = "parental_pin";

    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveRemoteConfigJson(String json) {
        // apply() writes to disk in the background, but a get right after it already sees the new
        // value.
        preferences.edit().putString(KEY_REMOTE_CONFIG, json).apply();
    }

    public String getRemoteConfigJson() {
        return preferences.getString(KEY_REMOTE_CONFIG, null);
    }

    /** The signed-in online account, or null when there is none. */
    public OnlineUserModel getOnlineUser() {
        String json = preferences.getString(KEY_ONLINE_USER, null);
        // Stored text that is not valid JSON makes Gson throw here instead of returning null.
        return json == null ? null : new Gson().fromJson(json, OnlineUserModel.class);
    }

    /** The time zone the guide times are shown in; the device's unless one is chosen. */
    public String getTimeZoneId() {
        // The device zone is read on each call, so it follows device changes until a zone is
        // saved.
        return preferences.getString(KEY_TIME_ZONE_ID, TimeZone.getDefault().getID());
    }

    /** The package of the player chosen for movies; "" for the system's choice. */
    public String getDefaultVodPlayer() {
        return preferences.getString(KEY_DEFAULT_VOD_PLAYER, "");
    }

    /** The package of the player chosen for episodes; "" for the system's choice. */
    public String getDefaultSeriesPlayer() {
        return preferences.getString(KEY_DEFAULT_SERIES_PLAYER, "");
    }

    /** 1 number, 2 newest first, 3 name A-Z, 4 name Z-A. */
    public int getVodSortMode() {
        // Mode 2, newest first, when nothing has been saved.
        return preferences.getInt(KEY_VOD_SORT_MODE, 2);
    }

    /** 1 number, 2 newest first, 3 name A-Z, 4 name Z-A. */
    public int getSeriesSortMode() {
        // Mode 2, newest first, when nothing has been saved.
        return preferences.getInt(KEY_SERIES_SORT_MODE, 2);
    }

    /** The parental PIN; "" when none is set. */
    public String getParentalPin() {
        // Uses the same "" default that UtilMethods.isPinRequired treats as no PIN.
        return preferences.getString(KEY_PARENTAL_PIN, "");
    }
}
