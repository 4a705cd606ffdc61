package com.ixsalin.iptv.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** The target of the reminder alarms; a removed reminder cancels its alarm here. */
public class MyIntentService extends BroadcastReceiver {

    /**
     * Runs on the main thread for each alarm it receives; here the intent is only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MyIntentService", "reminder alarm: " + intent);
    }
}
