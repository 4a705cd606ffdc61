/*
 * Shows a connection's saved reminders as five sections in a RecyclerView. loadReminders reads
 * them from AppDatabase, and showSections sorts them by comparing their start and end times with
 * the clock and with the next two local midnights. A new RecordingMultiAdapter is set on each
 * pass. As the adapter's RemovalListener, onRemoved reloads and re-sorts everything.
 */
package com.ixsalin.iptv.android.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseFakeModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;

import io.nn.lpop.ActivityRecordingBinding;
import io.nn.lpop.BackgroundTask;
import io.nn.lpop.RecordingMultiAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The reminders of one connection, in sections: current, today, tomorrow, future, ended. */
public class RecordingActivity extends Activity implements RecordingMultiAdapter.RemovalListener {

    public ActivityRecordingBinding binding;
    public ConnectionInfoModel connectionInfoModel;
    public RecyclerView sectionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRecordingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Must be present, because loadReminders reads its id.
        connectionInfoModel = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        // The list is built in code and added to the binding's fragmentContainer rather than
        // inflated from a layout.
        sectionList = new RecyclerView(this);
        sectionList.setLayoutManager(new LinearLayoutManager(this));
        binding.fragmentContainer.addView(sectionList);
        loadReminders();
    }

    @Override
    public void onRemoved() {
        // Reloads from the database instead of editing the lists, so the sections are rebuilt from
        // the current rows and the current time.
        loadReminders();
    }

    public void loadReminders() {
        new BackgroundTask<Void, List<LiveChannelModelforsc>>() {
            @Override
            public List<LiveChannelModelforsc> doInBackground(Void... voids) {
                return AppDatabase.getInstance(RecordingActivity.this).getReminders(connectionInfoModel.getId());
            }

            @Override
            public void onPostExecute(List<LiveChannelModelforsc> reminders) {
                showSections(reminders);
            }
        }.execute();
    }

    /** Puts each reminder in exactly one section by its start and end time. */
    public void showSections(List<LiveChannelModelforsc> reminders) {
        // Checks run in order and the first match wins. With now at 14:00, a reminder ending at
        // 13:00 is ended, 13:30–14:30 is current, 20:00–21:00 is today, and tomorrow 09:00 is
        // tomorrow. Anything from the day after tomorrow's midnight on is future. An end time
        // equal to now counts as ended, and a start time equal to now as current.
        List<LiveChannelModelforsc> current = new ArrayList<>();
        List<LiveChannelModelforsc> today = new ArrayList<>();
        List<LiveChannelModelforsc> tomorrow = new ArrayList<>();
        List<LiveChannelModelforsc> future = new ArrayList<>();
        List<LiveChannelModelforsc> ended = new ArrayList<>();
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Calendar.add moves to the next local midnight even across month and year ends.
        day.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrowStart = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long dayAfterTomorrowStart = day.getTimeInMillis();
        for (LiveChannelModelforsc reminder : reminders) {
            if (reminder.getEnd_time() <= now) {
                ended.add(reminder);
            } else if (reminder.getStart_time() <= now) {
                current.add(reminder);
            } else if (reminder.getStart_time() < tomorrowStart) {
                today.add(reminder);
            } else if (reminder.getStart_time() < dayAfterTomorrowStart) {
                tomorrow.add(reminder);
            } else {
                future.add(reminder);
            }
        }
        ArrayList<BaseFakeModel> sections = new ArrayList<>();
        // Five placeholder rows with view types 99 to 103, one for each section list passed to the
        // adapter.
        for (int viewType = 99; viewType <= 103; viewType++) {
            sections.add(new BaseFakeModel(viewType));
        }
        sectionList.setAdapter(new RecordingMultiAdapter(connectionInfoModel, sections,
                ended, future, today, tomorrow, current, this, this));
    }
}
