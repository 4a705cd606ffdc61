package com.ixsalin.iptv.android.activities;

import android.app.Activity;
import android.os.Bundle;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;

/** The live screen, opened with the connection, the channel group, the media type and the channel. */
public class RemainderTVActivity extends Activity {

    public ConnectionInfoModel connectionInfoModel;
    public String currentlySelectedGroupName;
    public String mediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionInfoModel = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        currentlySelectedGroupName = getIntent().getStringExtra("currentlySelectedGroupName");
        mediaType = getIntent().getStringExtra("media_type");
    }
}
