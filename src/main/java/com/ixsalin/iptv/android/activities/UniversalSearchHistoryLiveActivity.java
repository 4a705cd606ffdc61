package com.ixsalin.iptv.android.activities;

/** With media_type "universal_history": the connection's recently watched movies and series. */
public class UniversalSearchHistoryLiveActivity extends MediaHostActivity {
}
