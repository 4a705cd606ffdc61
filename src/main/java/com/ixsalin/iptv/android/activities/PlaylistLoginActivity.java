/*
 * Login screen that shows LoginPortal1StreamFragment in fragment_container. On tab 2 it swaps the
 * container for a list of saved playlist names read from AppDatabase. The remote config is loaded
 * once in onCreate and kept in a public field for other code.
 */
package com.ixsalin.iptv.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.logins.LoginPortal1StreamFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.moon.tools.player.R;

import io.nn.lpop.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/** Hosts the playlist login form; tab 2 lists the saved playlists. */
public class PlaylistLoginActivity extends FragmentActivity {

    public boolean isPlaylistTabOpen = false;
    /** The remote config, read when the screen is created. */
    public RemoteConfigModel remoteConfig;
    /**
     * Hidden until selectTab(2) makes it visible and fills it.
     */
    public ListView playlistList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_login);
        // May be null when no config is saved and the bundled default cannot be read.
        remoteConfig = MyApplication.getRemoteConfig();
        playlistList = findViewById(R.id.list_playlists);
        // Added only on first creation; a recreated activity gets the fragment back from the
        // fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LoginPortal1StreamFragment())
                    .commit();
        }
    }

    public void selectTab(int tab) {
        // Any tab other than 2 returns without changing the views.
        if (tab != 2) {
            return;
        }
        findViewById(R.id.fragment_container).setVisibility(View.GONE);
        playlistList.setVisibility(View.VISIBLE);
        // Each call queries again. The database read sits in doInBackground, and the ListView is
        // only touched in onPostExecute, with one name per connection in id order.
        new BackgroundTask<Void, List<String>>() {
            @Override
            public List<String> doInBackground(Void... voids) {
                List<String> names = new ArrayList<>();
                for (ConnectionInfoModel connection : AppDatabase.getInstance(PlaylistLoginActivity.this).getAllConnections()) {
                    names.add(connection.getFriendly_name());
                }
                return names;
            }

            @Override
            public void onPostExecute(List<String> names) {
                playlistList.setAdapter(new ArrayAdapter<>(PlaylistLoginActivity.this, android.R.layout.simple_list_item_1, names));
            }
        }.execute();
    }
}
