/*
 * Dashboard screen that reuses MediaHostActivity's setup but supplies a DashboardFifteenFragment,
 * and keeps a reference to that fragment once it is placed.
 */
package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.fragments.DashboardFifteenFragment;
import com.moon.tools.player.R;

/** The dashboard: a grid of the connection's movies or series in a DashboardFifteenFragment. */
public class DashBoardActivity extends MediaHostActivity {

    public Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Works only after super.onCreate: its commitNow has already attached the fragment, and on
        // recreation the fragment manager has restored it.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    protected Fragment createFragment() {
        return new DashboardFifteenFragment();
    }
}
