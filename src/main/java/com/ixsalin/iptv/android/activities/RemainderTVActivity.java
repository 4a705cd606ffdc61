/*
 * Live TV screen. It reads the connection, the group name and an optional current channel from the
 * intent extras, and starts playing that channel at once. It then loads the group's channels with
 * their guide from AppDatabase into a list. The row callback plays the chosen stream in the same
 * VideoView.
 */
package com.ixsalin.iptv.android.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.moon.tools.player.R;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.DateFormats;
import io.nn.lpop.LiveChannelAdapter;

import java.util.List;

/**
 * The live screen: plays the current channel and lists the connection's channels of the selected
 * group with the programme now on; tapping a channel plays it.
 */
public class RemainderTVActivity extends Activity {

    public ConnectionInfoModel connectionInfoModel;
    public String currentlySelectedGroupName;
    public String mediaType;
    public VideoView videoView;
    public RecyclerView channelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remainder_tv);
        videoView = findViewById(R.id.video_view);
        channelList = findViewById(R.id.recycler_channels);
        channelList.setLayoutManager(new LinearLayoutManager(this));
        // Must be present: both play and the channel query read it.
        connectionInfoModel = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        currentlySelectedGroupName = getIntent().getStringExtra("currentlySelectedGroupName");
        mediaType = getIntent().getStringExtra("media_type");
        // Optional; without it nothing plays until a channel in the list is chosen.
        LiveChannelModelforsc currentPlayingChannel = (LiveChannelModelforsc) getIntent().getSerializableExtra("currentPlayingChannel");
        if (currentPlayingChannel != null) {
            play(currentPlayingChannel.getStream_id());
        }
        // Group name "all" returns every group's channels; any other value must match a channel's
        // category exactly.
        new BackgroundTask<Void, List<LiveChannelWithEpgModel>>() {
            @Override
            public List<LiveChannelWithEpgModel> doInBackground(Void... voids) {
                return AppDatabase.getInstance(RemainderTVActivity.this)
                        .getLiveChannelsWithEpg(connectionInfoModel.getId(), currentlySelectedGroupName);
            }

            @Override
            public void onPostExecute(List<LiveChannelWithEpgModel> channels) {
                channelList.setAdapter(new LiveChannelAdapter(RemainderTVActivity.this, channels,
                        (holder, position) -> play(channels.get(position).getLiveTVModel().getStream_id())));
            }
        }.execute();
    }

    public void play(String streamId) {
        // Builds a live m3u8 URL from the connection and stream id. Setting a new URI on the same
        // VideoView replaces whatever was playing.
        videoView.setVideoURI(Uri.parse(DateFormats.buildStreamUrl(connectionInfoModel, "live", streamId, "m3u8")));
        videoView.start();
    }
}
