package com.ixsalin.iptv.android.fragments;

/** A dashboard grid of movies or series. */
public class DashboardFourteenFragment extends MovieSeriesListFragment {
}
