/*
 * Base screen for movie and series grids. It inflates one layout, copies the extras into public
 * fields, and places the fragment from createFragment() in fragment_container. Subclasses change
 * the fragment by overriding createFragment().
 */
package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsalin.iptv.android.fragments.MovieSeriesListFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.moon.tools.player.R;

/**
 * A screen of movie and series cards: shows its grid fragment in fragment_container, handing it
 * the screen's extras (connectionInfoModel, and media_type "movie", "series" or
 * "universal_history").
 */
public abstract class MediaHostActivity extends FragmentActivity {

    public ConnectionInfoModel connectionInfo;
    public String mediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_series);
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
        // Runs only on first creation. After recreation the fragment manager restores the
        // fragment, and adding another would stack a second one in the container.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            fragment.setArguments(getIntent().getExtras());
            // commitNow attaches the fragment before onCreate returns, so subclass code after
            // super.onCreate can find it by id.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        }
    }

    protected Fragment createFragment() {
        return new MovieSeriesListFragment();
    }
}
