/*
 * Keeps the running Application object in a static field from startup, together with one
 * PrefManager, so other code can reach both through getInstance(). getRemoteConfig() parses the
 * saved config JSON with Gson and falls back to a raw resource bundled with the app.
 */
package com.ixsalin.iptv.android;

import android.app.Application;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.utils.PrefManager;
import com.moon.tools.player.R;

import java.io.InputStream;
import java.util.Scanner;

public class MyApplication extends Application {

    private static MyApplication instance;
    private PrefManager prefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // getRemoteConfig() dereferences this field, so it can only run after this onCreate has
        // set it.
        instance = this;
        prefManager = new PrefManager(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public PrefManager getPrefManager() {
        return prefManager;
    }

    /** The config saved in preferences, or else the default one that ships with the app. */
    public static RemoteConfigModel getRemoteConfig() {
        String json = instance.prefManager.getRemoteConfigJson();
        if (json == null) {
            try (InputStream in = instance.getResources().openRawResource(R.raw.default_remote_config);
                 Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \\A delimiter matches only at the start of input, so next() returns the
                // whole resource as one string. An empty resource makes next() throw, and the
                // method then returns null.
                json = scanner.useDelimiter("\\A").next();
            } catch (Exception e) {
                return null;
            }
        }
        return new Gson().fromJson(json, RemoteConfigModel.class);
    }
}
