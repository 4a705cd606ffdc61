/*
 * Lists reminders as cards, each showing the channel name, the programme title and a start–end
 * time. Clicks and long-presses go to the OnItemActionListener together with the holder's current
 * adapter position. The adapter reads the reminders list on every bind and count, so whoever owns
 * the list must notify the adapter after removing an entry.
 */
package io.nn.lpop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.moon.tools.player.R;

import java.text.DateFormat;
import java.util.List;

/** The reminders of one section: channel, programme and time a row. */
public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ItemViewHolder> {

    public final Context context;
    public final List<LiveChannelModelforsc> reminders;
    public final OnItemActionListener listener;
    /**
     * The start shows the date and a short time, and the end shows only the time, so a row reads
     * as one date followed by a time range. Both formats use the default locale and time zone.
     */
    public final DateFormat startFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    public final DateFormat endFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    public ReminderAdapter(Context context, List<LiveChannelModelforsc> reminders, OnItemActionListener listener) {
        this.context = context;
        this.reminders = reminders;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.cardview_reminder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        LiveChannelModelforsc reminder = reminders.get(position);
        holder.channelName.setText(reminder.getName());
        holder.programmeTitle.setText(reminder.getProgramme_title());
        // Both formatters are shared by every row; DateFormat is not thread-safe, so they must
        // only be used on the main thread, as they are here.
        holder.time.setText(startFormat.format(reminder.getStart_time()) + " - " + endFormat.format(reminder.getEnd_time()));
        // The position is read when the click happens, not when the row is bound, so a row that
        // moved after binding reports its new index. While the row is being removed this can be
        // RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder, holder.getAdapterPosition());
            // Returning true consumes the long-press, so no ordinary click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    public interface OnItemActionListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);

        void onItemLongClick(RecyclerView.ViewHolder holder, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView channelName;
        public final TextView programmeTitle;
        public final TextView time;

        public ItemViewHolder(View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.text_channel_name);
            programmeTitle = itemView.findViewById(R.id.text_programme);
            time = itemView.findViewById(R.id.text_time);
        }
    }
}
