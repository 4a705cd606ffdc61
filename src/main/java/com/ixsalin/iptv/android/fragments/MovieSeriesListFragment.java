/*
 * Shows one connection's movies, series or recently watched items as a card grid and narrows the
 * grid as the user types in the search field. The media_type argument picks the source.
 * onCreateView reads the arguments, sets up the grid and the search listener, then calls
 * loadItems. loadItems queries the database in the task's doInBackground and builds the adapter in
 * onPostExecute. Until that adapter exists, typing has no effect and the grid has no cards to
 * click. A card click goes through showList, which replaces fragment_container with
 * MovieSeriesDetailFragment for the clicked position and adds the change to the back stack.
 */
package com.ixsalin.iptv.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.moon.tools.player.R;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.VodSeriesListAdapter2;

import java.util.List;

/**
 * A grid of the connection's movies, series, or recently watched (arguments connectionInfoModel
 * and media_type), with a search field that filters it.
 */
public class MovieSeriesListFragment extends Fragment implements VodSeriesListAdapter2.OnItemActionListener {

    /**
     * Shared with MovieSeriesDetailFragment and read when each grid's layout manager is created,
     * so a new value only affects grids created after the change.
     */
    public static int spanCount = 7;
    public ConnectionInfoModel connectionInfo;
    public String mediaType;
    public RecyclerView cardGrid;
    public View cardFrame;
    public VodSeriesListAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_movie_series_list, container, false);
        connectionInfo = (ConnectionInfoModel) requireArguments().getSerializable("connectionInfoModel");
        mediaType = requireArguments().getString("media_type");
        cardGrid = rootView.findViewById(R.id.recycler_cards);
        cardGrid.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        // Kept in a field so the adapter built later in loadItems can be handed this view.
        cardFrame = rootView.findViewById(R.id.ll_vod);
        EditText searchInput = rootView.findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // adapter is null until loadItems finishes. Text typed before then is dropped, and
                // onPostExecute filters with an empty string rather than with the field's current
                // text.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }
        });
        loadItems();
        return rootView;
    }

    public void loadItems() {
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... voids) {
                AppDatabase database = AppDatabase.getInstance(getContext());
                // The history check comes first. Its list is passed to the adapter as the database
                // returns it, because onPostExecute skips the filter call for it.
                if ("universal_history".equals(mediaType)) {
                    return database.getRecents(connectionInfo.getId());
                }
                // Any other media_type, including null, loads movies: "series" gets series, and
                // "movie", "" or a missing value all get getVods.
                return "series".equals(mediaType) ? database.getSeries(connectionInfo.getId())
                        : database.getVods(connectionInfo.getId());
            }

            @Override
            public void onPostExecute(List<BaseModel> items) {
                // The adapter is built on the main thread after the load. The false flag and the
                // empty poster string differ from what the detail screen passes for its episode
                // cards.
                adapter = new VodSeriesListAdapter2(requireContext(), items, MovieSeriesListFragment.this,
                        connectionInfo, null, false, "", cardFrame);
                // The history list skips this call, so it keeps the order getRecents returned.
                if (!"universal_history".equals(mediaType)) {
                    // An empty filter shows every item in the sort order chosen in the settings.
                    adapter.filter("");
                }
                cardGrid.setAdapter(adapter);
            }
        }.execute();
    }

    /** Opens the info screen of items[position] in the host's fragment_container. */
    public void showList(Context context, ConnectionInfoModel connection, List<BaseModel> items, int position,
                         String playerPackage) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container,
                        MovieSeriesDetailFragment.newInstance(connection, items.get(position), playerPackage))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Required by the listener interface; this method and onFavouriteRemoved do nothing on this
     * screen.
     */
    @Override
    public void onItemAction(int position) {
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position) {
        // The position is looked up in adapter.items, and the empty player package travels through
        // the detail screen to its play call. showList casts this context to FragmentActivity, so
        // the host must be one.
        showList(requireContext(), connectionInfo, adapter.items, position, "");
    }

    @Override
    public void onFavouriteRemoved(int position) {
    }
}
