package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import com.ixsalin.iptv.android.MyApplication;

/** The movies or the series of a connection, as a grid of cards. */
public class MovieSeriesActivity extends MediaHostActivity {

    /** The parental PIN saved in the settings; "" when none is set. */
    public String pinCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which attaches the fragment synchronously, so pinCode is
        // already in place when the fragment starts.
        pinCode = MyApplication.getInstance().getPrefManager().getParentalPin();
        super.onCreate(savedInstanceState);
    }
}
