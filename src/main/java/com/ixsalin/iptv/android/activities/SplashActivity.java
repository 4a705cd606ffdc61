/*
 * Launch screen that opens PlaylistLoginActivity at once and finishes, so Back from the login
 * screen does not return here. A static helper writes a config response to a fixed file name in
 * the cache folder.
 */
package com.ixsalin.iptv.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The launcher: opens the playlist login screen. */
public class SplashActivity extends Activity {

    public static final String CONFIG_CACHE_FILE = "remote_config_response";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, PlaylistLoginActivity.class));
        finish();
    }

    /** Keeps the raw (still encoded) config response in the app's cache folder. */
    public static void cacheConfigResponse(String response, Context context) {
        // Overwrites any earlier file. An IOException is only printed, so callers cannot tell
        // whether the write succeeded.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), CONFIG_CACHE_FILE))) {
            out.write(response.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
