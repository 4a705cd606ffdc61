/*
 * Robolectric tests of the movie and series grid screens. Each test starts with a fresh database
 * holding one connection, three movies, one series with one episode and two recents. It then opens
 * a screen, long-presses cards, picks popup options and checks the started intents, database rows,
 * card icons and the favourite requests received by the StandInServer. setUp stores a remote
 * config that points the cloud favourite URL at that server. tearDown clears the static
 * CastManager so one test's cast device does not reach the next.
 */
package com.ixsalin.iptv.android.activities;

import static com.ixsalin.iptv.android.TestSupport.await;
import static com.ixsalin.iptv.android.TestSupport.chooseInPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.TestSupport;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.DashboardFifteenFragment;
import com.ixsalin.iptv.android.fragments.MovieSeriesDetailFragment;
import com.ixsalin.iptv.android.fragments.MovieSeriesListFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.ixsalin.iptv.android.utils.PrefManager;
import com.moon.tools.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.nn.lpop.CastManager;
import io.nn.lpop.VodSeriesListAdapter;
import io.nn.lpop.VodSeriesListAdapter2;
import io.nn.lpop.VodSeriesListAdapter3;
import io.nn.lpop.VodSeriesListAdapter4;
import io.nn.lpop.VodSeriesListAdapter5;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MovieSeriesActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ConnectionInfoModel connection;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // This must run before anything touches AppDatabase, so that connection and row ids start
        // fresh in each test.
        TestSupport.resetDatabase();
        server = new StandInServer(0, "{}", 0);
        // Turns on the cloud favourite sync and sends it to this test's server. about_name
        // "Player" is what the favourite posts later carry as fbname.
        MyApplication.getInstance().getPrefManager().saveRemoteConfigJson("{\"cloud_recent_fav\":\"true\","
                + "\"cloud_recent_fav_url\":\"" + server.url(StandInServer.CLOUD_FAV_PATH) + "\",\"about_name\":\"Player\"}");
        connection = new ConnectionInfoModel();
        connection.setFriendly_name("Home");
        connection.setDomain_url("http://vod.test");
        connection.setUsername("alice");
        connection.setPassword("secret");
        // The generated id is written back into the model, because every inserted row and the
        // intent extra refer to it.
        connection.setId(AppDatabase.getInstance(context).insertConnection(connection));
        // The three movies give distinct num, name and added values, so each sort mode yields a
        // different expected order. Alpha (11) is a favourite and charlie (12) is parental-locked.
        addMovie("11", 3, "Alpha", "Action", "1700000000", true, false);
        addMovie("12", 1, "charlie", "Drama", "1710000000", false, true);
        addMovie("13", 2, "Bravo", "Action", "1600000000", false, false);
        TestSupport.insert("series", "connection_id", connection.getId(), "series_id", "21", "num", 1, "name", "Sitcom",
                "category_name", "Comedy", "stream_icon", "http://vod.test/sitcom.jpg");
        TestSupport.insert("episodes", "connection_id", connection.getId(), "series_id", "21", "episode_id", "301",
                "title", "Pilot", "season", 1, "movie_image", "http://vod.test/pilot.jpg", "container_extension", "mp4");
        // Movie 11 has a larger watched_at than series 21; the history screen is expected to list
        // it first.
        TestSupport.insert("recents", "connection_id", connection.getId(), "stream_id", "11", "type", "movie", "watched_at", 2);
        TestSupport.insert("recents", "connection_id", connection.getId(), "stream_id", "21", "type", "series", "watched_at", 1);
    }

    @After
    public void tearDown() {
        server.stop();
        // CastManager.instance is static; castSendsTheStreamToTheCastDevice sets it, so it has to
        // be reset here.
        CastManager.instance = null;
    }

    private void addMovie(String id, int num, String name, String category, String added, boolean favourite,
                          boolean locked) {
        TestSupport.insert("movies", "connection_id", connection.getId(), "stream_id", id, "num", num, "name", name,
                "category_name", category, "added", added, "container_extension", "mp4", "favourite", favourite,
                "parental_control", locked);
    }

    private VodSeriesListAdapter2 open(Class<? extends FragmentActivity> screen, String mediaType) {
        // The activity reads the connection and media_type from these extras; setup() takes it
        // through create, start and resume.
        activity = Robolectric.buildActivity(screen, new Intent(context, screen)
                .putExtra("connectionInfoModel", connection).putExtra("media_type", mediaType)).setup().get();
        MovieSeriesListFragment grid = (MovieSeriesListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The grid's adapter is created after a background load, so the test waits for it to
        // appear instead of reading it straight away.
        await(() -> grid.adapter != null);
        return grid.adapter;
    }

    private VodSeriesListAdapter2.VodViewHolder card(VodSeriesListAdapter2 adapter, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler_cards);
        // TestSupport.holder lays the grid out 20000 px tall, so every card of these short lists
        // is bound and can be found by its position.
        return (VodSeriesListAdapter2.VodViewHolder) TestSupport.holder(grid, position);
    }

    /** Long-presses the card and chooses the popup option with the label. */
    private void choose(VodSeriesListAdapter2 adapter, int position, int label) {
        // Clearing the field first makes the await below wait for the popup of this long-press,
        // not for one left over from an earlier choice.
        adapter.popupWindow = null;
        card(adapter, position).itemView.performLongClick();
        await(() -> adapter.popupWindow != null);
        chooseInPopup(adapter.popupWindow, activity.getString(label));
    }

    private List<String> names(VodSeriesListAdapter2 adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(card(adapter, i).nameText.getText().toString());
        }
        return names;
    }

    /**
     * Writes the sort mode straight into the preferences; the assertions below show that the next
     * filter call applies it.
     */
    private void sortMode(int mode) {
        MyApplication.getInstance().getSharedPreferences(PrefManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt(PrefManager.KEY_VOD_SORT_MODE, mode).apply();
    }

    @Test
    public void theGridShowsTheMoviesSortedAndFiltered() {
        VodSeriesListAdapter2 adapter = open(MovieSeriesActivity.class, "movie");
        // With no sort mode set, the order follows added from newest to oldest: charlie
        // 1710000000, Alpha 1700000000, Bravo 1600000000.
        assertEquals(List.of("charlie", "Alpha", "Bravo"), names(adapter));
        VodSeriesListAdapter2.VodViewHolder alpha = card(adapter, 1);
        assertEquals("Action", alpha.descriptionText.getText().toString());
        assertEquals(View.VISIBLE, alpha.favouriteImage.getVisibility());
        // The icons show that card 1, Alpha, is a favourite and not locked, while card 0, charlie,
        // is locked and not a favourite.
        assertEquals(View.GONE, alpha.lockImage.getVisibility());
        assertEquals(View.VISIBLE, card(adapter, 0).lockImage.getVisibility());
        assertEquals(View.GONE, card(adapter, 0).favouriteImage.getVisibility());

        ((EditText) activity.findViewById(R.id.et_search)).setText("BR");
        // Typing in the search box filters at once, and "BR" matching "Bravo" shows the match
        // ignores case.
        assertEquals(List.of("Bravo"), names(adapter));

        sortMode(1);
        adapter.filter("");
        // Mode 1 gives num order 1, 2, 3. Mode 3 gives name order ignoring case. Mode 4 gives the
        // reverse of that, which here equals num order. filter(null) is accepted like "".
        assertEquals(List.of("charlie", "Bravo", "Alpha"), names(adapter));
        sortMode(3);
        adapter.filter("");
        assertEquals(List.of("Alpha", "Bravo", "charlie"), names(adapter));
        sortMode(4);
        adapter.filter(null);
        assertEquals(List.of("charlie", "Bravo", "Alpha"), names(adapter));
    }

    @Test
    public void playStartsThePlayerForTheStreamUrl() {
        TestSupport.insert("external_players", "player_package_name", "com.example.player");
        VodSeriesListAdapter2 adapter = open(MovieSeriesActivity.class, "movie");
        choose(adapter, 1, R.string.longpressed_popup_play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://vod.test/movie/alice/secret/11.mp4", play.getDataString());
        // A saved external player does not by itself set a package; with no default player the
        // intent can go to any app.
        assertNull(play.getPackage());

        MyApplication.getInstance().getSharedPreferences(PrefManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PrefManager.KEY_DEFAULT_VOD_PLAYER, "org.example.vlc").apply();
        choose(adapter, 1, R.string.longpressed_popup_play);
        // Once KEY_DEFAULT_VOD_PLAYER is set, Play sends the intent to that package.
        assertEquals("org.example.vlc", shadowOf(activity).getNextStartedActivity().getPackage());

        adapter.popupWindow = null;
        card(adapter, 1).itemView.performLongClick();
        await(() -> adapter.popupWindow != null);
        // The popup also lists each saved external player by its package name; choosing one sends
        // the same stream URL to that app.
        chooseInPopup(adapter.popupWindow, "com.example.player");
        play = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.player", play.getPackage());
        assertEquals("http://vod.test/movie/alice/secret/11.mp4", play.getDataString());
    }

    @Test
    public void aProtectedMoviePlaysOnlyWithTheRightPin() {
        MyApplication.getInstance().getSharedPreferences(PrefManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PrefManager.KEY_PARENTAL_PIN, "1234").apply();
        VodSeriesListAdapter2 adapter = open(MovieSeriesActivity.class, "movie");
        // The wrong PIN comes first: it must start nothing and show the wrong-PIN toast. The right
        // PIN then has to play charlie, the locked movie at card 0.
        for (String pin : new String[]{"0000", "1234"}) {
            choose(adapter, 0, R.string.longpressed_popup_play);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(pin);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the dialog's click handling and the toast on the main looper before the
            // assertions check their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (pin.equals("0000")) {
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertEquals(activity.getString(R.string.parental_wrong_pin), ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals("http://vod.test/movie/alice/secret/12.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void favouritesChangeTheDatabaseTheIconAndTheCloud() {
        VodSeriesListAdapter2 adapter = open(MovieSeriesActivity.class, "movie");
        choose(adapter, 2, R.string.str_add_to_favourite);
        // The cloud post is sent in the background, so the test waits until the server has
        // received it before checking the database and the icon.
        await(() -> server.posts(StandInServer.CLOUD_FAV_PATH).size() == 1);
        assertEquals(1, favourite("13"));
        assertEquals(View.VISIBLE, card(adapter, 2).favouriteImage.getVisibility());

        choose(adapter, 2, R.string.str_remove_from_favourite);
        await(() -> server.posts(StandInServer.CLOUD_FAV_PATH).size() == 2);
        assertEquals(0, favourite("13"));
        assertEquals(View.GONE, card(adapter, 2).favouriteImage.getVisibility());

        List<Map<String, String>> posts = server.posts(StandInServer.CLOUD_FAV_PATH);
        assertEquals("add", posts.get(0).get("reqtype"));
        assertEquals("del", posts.get(1).get("reqtype"));
        // The server receives each favourite as favorite_ plus the stream id, with its type, the
        // app name from about_name and the connection's friendly name.
        assertEquals("favorite_13", posts.get(0).get("stream_id"));
        assertEquals("movie", posts.get(0).get("stream_type"));
        assertEquals("Player", posts.get(0).get("fbname"));
        assertEquals("Home", posts.get(0).get("friendlyname"));
    }

    private int favourite(String streamId) {
        try (Cursor cursor = AppDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT favourite FROM movies WHERE stream_id = ?", new String[]{streamId})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void seriesInfoShowsTheEpisodesToPlay() {
        VodSeriesListAdapter2 adapter = open(MovieSeriesActivity.class, "series");
        // Card 0 is the only series, Sitcom. Series info replaces the grid in fragment_container
        // with the detail fragment.
        choose(adapter, 0, R.string.ongpressed_popup_series_info);
        shadowOf(Looper.getMainLooper()).idle();
        MovieSeriesDetailFragment detail = (MovieSeriesDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        await(() -> detail.adapter != null);
        assertEquals("http://vod.test/sitcom.jpg", MovieSeriesDetailFragment.posterUrl);
        VodSeriesListAdapter2.VodViewHolder pilot = (VodSeriesListAdapter2.VodViewHolder) TestSupport.holder(detail.cardGrid, 0);
        assertEquals("Pilot", pilot.nameText.getText().toString());
        // An episode card shows its title and "Season " plus its season number. Clicking it plays
        // the series URL built from episode id 301 and its mp4 extension.
        assertEquals("Season 1", pilot.descriptionText.getText().toString());

        pilot.itemView.performClick();
        assertEquals("http://vod.test/series/alice/secret/301.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void castSendsTheStreamToTheCastDevice() {
        CastManager.instance = new CastManager();
        VodSeriesListAdapter2 adapter = open(MovieSeriesActivity.class, "movie");
        choose(adapter, 2, R.string.longpressed_popup_play_with_cast);
        // Cast goes through CastManager.instance instead of starting an activity; playedUrls
        // records the URL it was given.
        assertEquals(List.of("http://vod.test/movie/alice/secret/13.mp4"), CastManager.instance.playedUrls);
    }

    @Test
    public void removeFromRecentDeletesTheRowAndTheCard() {
        // Only the history screen lists recents, and it offers the remove option.
        VodSeriesListAdapter2 adapter = open(UniversalSearchHistoryLiveActivity.class, "universal_history");
        assertEquals(List.of("Alpha", "Sitcom"), names(adapter));
        choose(adapter, 0, R.string.longpressed_popup_remove_from_recent);
        // Removal finishes in the background, so the test waits for the card count to drop. The
        // database check shows only the movie's recents row was deleted.
        await(() -> adapter.getItemCount() == 1);
        assertEquals(List.of("Sitcom"), names(adapter));
        try (Cursor cursor = AppDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT type FROM recents", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("series", cursor.getString(0));
        }
    }

    @Test
    public void theDashboardOpensTheInfoOfAMovie() {
        VodSeriesListAdapter2 adapter = open(DashBoardActivity.class, "movie");
        // For media_type movie, the dashboard is expected to show DashboardFifteenFragment. Movie
        // info on card 1 then shows Alpha's title.
        assertTrue(((DashBoardActivity) activity).currentFragment instanceof DashboardFifteenFragment);
        choose(adapter, 1, R.string.ongpressed_popup_movie_info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void theOtherGridAdaptersSyncTheFirstFavouriteChange() {
        open(MovieSeriesActivity.class, "movie");
        RecyclerView grid = activity.findViewById(R.id.recycler_cards);
        List<BaseModel> movies = AppDatabase.getInstance(context).getVods(connection.getId());
        // Each adapter is given the same movies list, so a favourite change made through one
        // adapter's model is what the next round reads.
        VodSeriesListAdapter4 fourth = new VodSeriesListAdapter4(activity, movies, null, connection, null);
        fourth.submitList((List) movies);
        RecyclerView.Adapter<?>[] adapters = {new VodSeriesListAdapter(activity, movies, null, connection, null, false, ""),
                new VodSeriesListAdapter3(activity, movies, null, connection, null, false, "", activity.findViewById(R.id.ll_vod)), fourth,
                new VodSeriesListAdapter5(activity, movies, null, connection)};
        for (int i = 0; i < adapters.length; i++) {
            grid.setAdapter(adapters[i]);
            // The previous popup is remembered so the wait ends only when this long-press has
            // opened a new one.
            PopupWindow previous = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            TestSupport.holder(grid, 0).itemView.performLongClick();
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != previous);
            // The label is chosen from the model's current flag, so each round toggles it and
            // expects the opposite request: "del" if it was a favourite, "add" if not.
            boolean favourite = ((VodModel) movies.get(0)).isFavourite();
            chooseInPopup(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(),
                    activity.getString(favourite ? R.string.str_remove_from_favourite : R.string.str_add_to_favourite));
            // A copy is needed because the lambda can only capture an effectively final variable,
            // which the loop's i is not.
            int sent = i + 1;
            await(() -> server.posts(StandInServer.CLOUD_FAV_PATH).size() == sent);
            Map<String, String> post = server.posts(StandInServer.CLOUD_FAV_PATH).get(i);
            assertEquals("favorite_11", post.get("stream_id"));
            assertEquals(favourite ? "del" : "add", post.get("reqtype"));
        }
    }

    @Test
    public void theFilterRestoresTheUpdatedItemsAndSortsByDate() {
        VodSeriesListAdapter2 adapter = open(MovieSeriesActivity.class, "movie");
        List<BaseModel> movies = AppDatabase.getInstance(context).getVods(connection.getId());
        VodSeriesListAdapter first = new VodSeriesListAdapter(activity, new ArrayList<>(movies), null, connection, null, false, "");
        VodSeriesListAdapter3 third = new VodSeriesListAdapter3(activity, new ArrayList<>(movies), null, connection, null, false, "", null);
        third.filter("");
        // filter("") reorders the list it was given: the expected order takes getVods' items 1, 0,
        // 2.
        assertEquals(List.of(movies.get(1), movies.get(0), movies.get(2)), third.items);

        first.updateItems(new ArrayList<>(movies.subList(2, 3)));
        // After updateItems or setItems, filtering works from the new single-item list rather than
        // the list passed to the constructor, so one item remains.
        first.filter("");
        assertEquals(1, first.getItemCount());
        adapter.updateItems(new ArrayList<>(movies.subList(2, 3)));
        adapter.filter("");
        assertEquals(1, adapter.getItemCount());
        third.setItems(new ArrayList<>(movies.subList(2, 3)));
        third.filter("");
        assertEquals(List.of(movies.get(2)), third.items);
    }
}
