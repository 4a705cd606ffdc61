/*
 * Builds the info screen for one grid item from three arguments that newInstance puts in a Bundle:
 * the connection, the item and a player package. onCreateView reads them back and fills the title
 * and description. For a series it also stores the poster in the static posterUrl and starts
 * loadEpisodes. loadEpisodes reads the episodes in the task's doInBackground, then builds the card
 * adapter in onPostExecute. A movie gets no cards. Clicking an episode card passes that episode,
 * with the saved connection and player package, to DateFormats.play.
 */
package com.ixsalin.iptv.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.moon.tools.player.R;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.DateFormats;
import io.nn.lpop.VodSeriesListAdapter2;

import java.util.List;

/** The info screen of a movie or a series; a series shows its episodes as cards to play. */
public class MovieSeriesDetailFragment extends Fragment implements VodSeriesListAdapter2.OnItemActionListener {

    /** The poster of the series whose episodes are shown; the episode cards show it. */
    public static String posterUrl;
    /**
     * These fields are null until onCreateView fills them; adapter stays null until loadEpisodes
     * finishes, and for a movie it is never set.
     */
    public ConnectionInfoModel connectionInfo;
    public BaseModel item;
    public String playerPackage;
    public RecyclerView cardGrid;
    public VodSeriesListAdapter2 adapter;

    /**
     * The keys written here must match the ones onCreateView reads. The connection and the item go
     * in through putSerializable, which is why ConnectionInfoModel and BaseModel implement
     * Serializable.
     */
    public static MovieSeriesDetailFragment newInstance(ConnectionInfoModel connection, BaseModel item, String playerPackage) {
        MovieSeriesDetailFragment fragment = new MovieSeriesDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("connectionInfoModel", connection);
        args.putSerializable("item", item);
        args.putString("playerPackage", playerPackage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_movie_series_detail, container, false);
        // requireArguments throws IllegalStateException if the fragment was created without a
        // Bundle, for example without going through newInstance.
        connectionInfo = (ConnectionInfoModel) requireArguments().getSerializable("connectionInfoModel");
        item = (BaseModel) requireArguments().getSerializable("item");
        playerPackage = requireArguments().getString("playerPackage");
        TextView title = rootView.findViewById(R.id.text_title);
        TextView description = rootView.findViewById(R.id.text_description);
        cardGrid = rootView.findViewById(R.id.recycler_cards);
        // Reads MovieSeriesListFragment's static spanCount (7 as initialised), so both screens
        // build their grids with the same number of columns.
        cardGrid.setLayoutManager(new GridLayoutManager(getContext(), MovieSeriesListFragment.spanCount));
        // Any other BaseModel, such as an episode, matches neither branch and leaves the title and
        // description unset here.
        if (item instanceof VodModel) {
            title.setText(((VodModel) item).getName());
            description.setText(((VodModel) item).getCategory_name());
        } else if (item instanceof SeriesModel) {
            SeriesModel series = (SeriesModel) item;
            title.setText(series.getName());
            description.setText(series.getCategory_name());
            // posterUrl is static, so all instances share it. The adapter gets whatever value it
            // holds at the moment the episode load finishes.
            posterUrl = series.getStream_icon();
            // The ll_vod view is only handed on, as the adapter's last constructor argument.
            loadEpisodes(series, rootView.findViewById(R.id.ll_vod));
        }
        return rootView;
    }

    public void loadEpisodes(SeriesModel series, View cardFrame) {
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... voids) {
                // Episodes are looked up by the connection's id together with the series' own
                // series_id.
                return AppDatabase.getInstance(getContext()).getEpisodes(connectionInfo.getId(), series.getSeries_id());
            }

            @Override
            public void onPostExecute(List<BaseModel> episodes) {
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached when the load finishes. Compared with the list screen's adapter, this
                // one gets true instead of false and the series poster instead of an empty string.
                adapter = new VodSeriesListAdapter2(requireContext(), episodes, MovieSeriesDetailFragment.this,
                        connectionInfo, null, true, posterUrl, cardFrame);
                cardGrid.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * Required by the listener interface; this method and onFavouriteRemoved do nothing on this
     * screen.
     */
    @Override
    public void onItemAction(int position) {
    }

    /** Plays the episode. */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position) {
        // The item parameter is the clicked episode and hides the field item, which holds the
        // series.
        DateFormats.play(requireContext(), connectionInfo, item, playerPackage, null, false);
    }

    @Override
    public void onFavouriteRemoved(int position) {
    }
}
