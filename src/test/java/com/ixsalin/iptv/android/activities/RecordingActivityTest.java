/*
 * Runs RecordingActivity under Robolectric against a database seeded with five reminders, one per
 * section the screen groups them into: running now, later today, tomorrow, next week and past.
 * setUp resets the database, inserts a connection and the reminders, starts the activity with the
 * connection as an extra, and waits for the outer section list to get an adapter, which every test
 * needs before it reads a row. The section and row helpers reach from that outer list into each
 * section's inner grid, so tests can click reminders and read counts, titles, popups and empty
 * views.
 */
package com.ixsalin.iptv.android.activities;

import static com.ixsalin.iptv.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.TestSupport;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.services.MyIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import io.nn.lpop.RecordingMultiAdapter;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    /**
     * One minute in milliseconds, the unit every reminder time below is built from.
     */
    private static final long MINUTE = 60_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private ConnectionInfoModel connection;
    private RecordingActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        connection = new ConnectionInfoModel();
        connection.setFriendly_name("Home");
        connection.setId(AppDatabase.getInstance(context).insertConnection(connection));
        // The midnight calendar starts at today's local 00:00 and is then moved one day ahead.
        // laterToday is halfway between now and that next midnight, so it always falls after now
        // but still today; at 18:00 it is 21:00. Adding 12 hours then gives tomorrow's noon.
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        long laterToday = now + (midnight.getTimeInMillis() - now) / 2;
        midnight.add(Calendar.HOUR_OF_DAY, 12);
        long tomorrowNoon = midnight.getTimeInMillis();
        // This reminder spans ten minutes either side of now, so it is running while the test
        // executes and belongs to the first section.
        addReminder("Now", now - 10 * MINUTE, now + 10 * MINUTE);
        // It ends one millisecond after it starts; only its start time matters for putting it in
        // the later-today section.
        addReminder("Later today", laterToday, laterToday + 1);
        addReminder("Tomorrow", tomorrowNoon, tomorrowNoon + 30 * MINUTE);
        addReminder("Next week", now + 7 * 24 * 60 * MINUTE, now + 7 * 24 * 60 * MINUTE + 30 * MINUTE);
        // This reminder ended an hour ago, so it goes to the last section.
        addReminder("Past", now - 120 * MINUTE, now - 60 * MINUTE);
        // The activity reads the connection from the "connectionInfoModel" extra, so the reminders
        // inserted for its id are the ones it loads.
        activity = Robolectric.buildActivity(RecordingActivity.class,
                new Intent(context, RecordingActivity.class).putExtra("connectionInfoModel", connection)).setup().get();
        // Reminders load asynchronously; until the adapter is set, the section list has no rows to
        // read.
        await(() -> activity.sectionList.getAdapter() != null);
    }

    private void addReminder(String channel, long start, long end) {
        // The stream id is the name's length, which gives the five reminders the distinct ids 3,
        // 11, 8, 9 and 4.
        TestSupport.insert("reminders", "connection_id", connection.getId(), "stream_id", channel.length(),
                "name", channel, "programme_title", channel + " show", "start_time", start, "end_time", end);
    }

    /** The section row of the given view type (99..103). */
    private RecordingMultiAdapter.RecordingItemView section(int viewType) {
        // View types 99 to 103 sit at positions 0 to 4 of the outer list, so 100 maps to the
        // second row, the later-today section.
        return (RecordingMultiAdapter.RecordingItemView) TestSupport.holder(activity.sectionList, viewType - 99).itemView;
    }

    private RecyclerView.ViewHolder row(int viewType, int position) {
        // The position is counted inside that section's own grid, not in the outer list.
        return TestSupport.holder(section(viewType).gridView, position);
    }

    @Test
    public void remindersAreShownInTheirSections() {
        String[] names = {"Now", "Later today", "Tomorrow", "Next week", "Past"};
        for (int viewType = 99; viewType <= 103; viewType++) {
            RecordingMultiAdapter.RecordingItemView section = section(viewType);
            // The count label has no singular form, so one reminder reads "1 Reminders".
            assertEquals("1 Reminders", section.countView.getText().toString());
            assertEquals(1, section.adapter.getItemCount());
            assertEquals(names[viewType - 99], section.adapter.reminders.get(0).getName());
        }
        // The later-today section carries the title "Today".
        assertEquals("Today", section(100).titleView.getText().toString());
    }

    @Test
    public void deletingAReminderAfterConfirmingRemovesItsRowAndAlarm() {
        // The later-today reminder, which has not started yet.
        LiveChannelModelforsc today = section(100).adapter.reminders.get(0);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An alarm is scheduled with the reminder's uid as its request code; the test later
        // expects no alarms left, so the confirmed delete has to cancel it.
        alarms.set(AlarmManager.RTC_WAKEUP, today.getStart_time(), PendingIntent.getBroadcast(context,
                (int) today.getUid(), new Intent(context, MyIntentService.class), PendingIntent.FLAG_MUTABLE));

        // A long click opens the section's popup. The first pass picks the negative button of the
        // confirmation dialog, and all five reminders must survive it.
        row(100, 0).itemView.performLongClick();
        TestSupport.chooseInPopup(section(100).popupWindow, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(5, AppDatabase.getInstance(context).getReminders(connection.getId()).size());

        row(100, 0).itemView.performLongClick();
        TestSupport.chooseInPopup(section(100).popupWindow, "Delete");
        // This time the positive button confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Reminder Removed Successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Once the section is empty its adapter is set to null, which is the signal that the list
        // has refreshed.
        await(() -> section(100).adapter == null);

        assertEquals(4, AppDatabase.getInstance(context).getReminders(connection.getId()).size());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("0 Reminders", section(100).countView.getText().toString());
        assertEquals(View.VISIBLE, section(100).emptyView.getVisibility());
        // The running-now section keeps its single reminder, so only the deleted one was removed.
        assertEquals("1 Reminders", section(99).countView.getText().toString());
    }

    @Test
    public void clickingARunningReminderPlaysItsChannel() {
        // The later-today reminder has not begun, so clicking it starts no activity.
        row(100, 0).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The running reminder opens RemainderTVActivity with the connection, the "all" group, the
        // fullscreen live media type and the reminder as the channel to play.
        row(99, 0).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(RemainderTVActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Home", ((ConnectionInfoModel) play.getSerializableExtra("connectionInfoModel")).getFriendly_name());
        assertEquals("all", play.getStringExtra("currentlySelectedGroupName"));
        assertEquals("live_fullscreen", play.getStringExtra("media_type"));
        assertEquals("Now", ((LiveChannelModelforsc) play.getSerializableExtra("currentPlayingChannel")).getName());
    }
}
