/*
 * Runs RemainderTVActivity under Robolectric with one connection, three channels in two groups,
 * and EPG rows aligned to the current hour. open builds the activity with the same extras a
 * reminder click sends, naming stream 102 as the channel to play, and waits for the channel list
 * adapter. The tests check that the list filters by the group extra, with "all" showing every
 * channel. They also check that each row shows the programme on air, with times formatted in the
 * time zone stored in preferences, and that the video view plays the reminded stream first and
 * then any row that is tapped.
 */
package com.ixsalin.iptv.android.activities;

import static com.ixsalin.iptv.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.TestSupport;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import io.nn.lpop.LiveChannelAdapter;

@RunWith(RobolectricTestRunner.class)
public class RemainderTVActivityTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3_600_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private ConnectionInfoModel connection;
    private RemainderTVActivity activity;
    private long programmeStart;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        connection = new ConnectionInfoModel();
        connection.setDomain_url("http://tv.test");
        connection.setUsername("alice");
        connection.setPassword("secret");
        connection.setId(AppDatabase.getInstance(context).insertConnection(connection));
        // Integer division truncates to the start of the current hour in epoch time. At 10:37 this
        // gives 10:00, so "Morning news" (10:00 to 12:00) is on air, "Old news" has ended and
        // "Weather" has not begun.
        programmeStart = System.currentTimeMillis() / HOUR * HOUR;
        addChannel("101", 1, "News", "Info");
        addProgramme("101", "Old news", programmeStart - HOUR, programmeStart);
        addProgramme("101", "Morning news", programmeStart, programmeStart + 2 * HOUR);
        addProgramme("101", "Weather", programmeStart + 2 * HOUR, programmeStart + 3 * HOUR);
        addChannel("102", 2, "Sport", "Info");
        // Sport's only programme ended two hours ago, so its row has nothing on air.
        addProgramme("102", "Yesterday's match", programmeStart - 3 * HOUR, programmeStart - 2 * HOUR);
        // Movies is in a different group and has no EPG rows, so it appears only when the group is
        // "all".
        addChannel("201", 3, "Movies", "Films");
        // The stored time zone must be saved before open() runs, since the rows format their
        // programme times with it.
        MyApplication.getInstance().getSharedPreferences(PrefManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PrefManager.KEY_TIME_ZONE_ID, "Asia/Kolkata").apply();
    }

    private void addChannel(String streamId, int num, String name, String group) {
        TestSupport.insert("live_channels", "connection_id", connection.getId(), "stream_id", streamId, "num", num,
                "name", name, "category_name", group);
    }

    private void addProgramme(String streamId, String title, long start, long end) {
        TestSupport.insert("epg", "connection_id", connection.getId(), "stream_id", streamId,
                "programme_title", title, "start_time", start, "end_time", end);
    }

    private void open(String group) {
        LiveChannelModelforsc reminded = new LiveChannelModelforsc();
        // Only the stream id is set; that is enough for the activity to pick the channel to play
        // at start.
        reminded.setStream_id("102");
        activity = Robolectric.buildActivity(RemainderTVActivity.class, new Intent(context, RemainderTVActivity.class)
                .putExtra("connectionInfoModel", connection)
                .putExtra("currentlySelectedGroupName", group)
                .putExtra("media_type", "live_fullscreen")
                .putExtra("currentPlayingChannel", reminded)).setup().get();
        // The channels load asynchronously, so the tests wait for the adapter before reading rows.
        await(() -> activity.channelList.getAdapter() != null);
    }

    private LiveChannelAdapter.ChannelViewHolder row(int position) {
        return (LiveChannelAdapter.ChannelViewHolder) TestSupport.holder(activity.channelList, position);
    }

    @Test
    public void listsTheGroupsChannelsWithTheProgrammeNowOn() {
        open("Info");
        // The "Info" group holds News and Sport.
        assertEquals(2, activity.channelList.getAdapter().getItemCount());
        LiveChannelAdapter.ChannelViewHolder news = row(0);
        LiveChannelAdapter.ChannelViewHolder sport = row(1);
        // Programme details fill in after the rows are bound, so the test waits until News shows a
        // title and Sport's title has been hidden.
        await(() -> news.showName.getText().length() > 0 && sport.showName.getVisibility() == View.GONE);

        assertEquals("News", news.channelName.getText().toString());
        assertEquals("1", news.channelNum.getText().toString());
        assertEquals("Morning news", news.showName.getText().toString());
        // The expected text uses the same "h:mm a" pattern in Asia/Kolkata, which is five and a
        // half hours ahead of UTC. A programme starting at 10:00 UTC reads "3:30 PM - 5:30 PM".
        SimpleDateFormat kolkata = new SimpleDateFormat("h:mm a", Locale.US);
        kolkata.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals(kolkata.format(programmeStart) + " - " + kolkata.format(programmeStart + 2 * HOUR),
                news.showTime.getText().toString());
        // The progress bar's maximum is the programme's length in milliseconds, 2 * 3,600,000 =
        // 7,200,000, and its progress is the time elapsed, which must lie within that range.
        assertEquals(2 * HOUR, news.progressBar.getMax());
        assertTrue(news.progressBar.getProgress() >= 0 && news.progressBar.getProgress() <= 2 * HOUR);

        assertEquals("Sport", sport.channelName.getText().toString());
        // With nothing on air, the time and progress views are hidden, not left empty.
        assertEquals(View.GONE, sport.showTime.getVisibility());
        assertEquals(View.GONE, sport.progressBar.getVisibility());

        // This builds a new activity with the group "all", which lists all three channels.
        open("all");
        assertEquals(3, activity.channelList.getAdapter().getItemCount());
    }

    @Test
    public void playsTheRemindedChannelThenTheTappedOne() {
        open("all");
        // The stream URL is the domain followed by /live/, the username, the password and the
        // stream id with an .m3u8 suffix; the reminded stream 102 plays as soon as the activity
        // opens.
        assertEquals("http://tv.test/live/alice/secret/102.m3u8", shadowOf(activity.videoView).getVideoURIString());
        // Under "all", row 2 is the Movies channel, as the 201 stream in the next assertion shows.
        row(2).itemView.performClick();
        assertEquals("http://tv.test/live/alice/secret/201.m3u8", shadowOf(activity.videoView).getVideoURIString());
    }
}
