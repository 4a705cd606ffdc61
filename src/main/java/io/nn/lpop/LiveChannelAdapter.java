/*
 * Feeds a RecyclerView with live channel rows, each showing the channel logo, name and number plus
 * the programme currently listed for it. onCreateViewHolder inflates a row and keeps its views in
 * a ChannelViewHolder. onBindViewHolder fills the row from the model at that position and starts
 * loadCurrentProgram. loadCurrentProgram searches the channel's EPG list in a BackgroundTask, then
 * shows or hides the programme title, time span and progress bar. Clicks go to the optional
 * OnItemClickListener with the bound position, and getItemCount follows the size of the models
 * list passed to the constructor.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.moon.tools.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.utils.UtilMethods;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class LiveChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "recy1212_";
    public Context context;
    public LayoutInflater inflater;
    public List<LiveChannelWithEpgModel> models;
    /**
     * Formats programme start and end times for every row; its time zone is set once in the
     * constructor.
     */
    public SimpleDateFormat dateFormat;
    public OnItemClickListener listener;

    public LiveChannelAdapter(Context context, List<LiveChannelWithEpgModel> models, OnItemClickListener listener) {
        this.context = context;
        this.models = models;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        dateFormat = DateFormats.getTimeFormat(context);
        // Times are shown in the zone id stored in the app preferences rather than the device
        // default.
        dateFormat.setTimeZone(TimeZone.getTimeZone( MyApplication.getInstance().getPrefManager().getTimeZoneId()));
    }

    @SuppressLint({"CheckResult", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        UtilMethods.logDebug(TAG, "onBindViewHolder");
        if (holder instanceof ChannelViewHolder) {
            final ChannelViewHolder channelHolder = (ChannelViewHolder) holder;

            final LiveChannelWithEpgModel model = models.get(position);
            LiveChannelModel liveChannelModel = model.getLiveTVModel();
            String imageUrl = liveChannelModel.getStream_icon();

            // The same drawable is shown while the logo loads and when loading the stream icon URL
            // fails.
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.error(R.drawable.ic_smart_tv_svg);
            options.placeholder(R.drawable.ic_smart_tv_svg);

            Glide
                    .with(context)
                    .load(imageUrl)
                    .apply(options)
                    .into(channelHolder.logo);

            channelHolder.channelName.setText(liveChannelModel.getName());
            channelHolder.channelNum.setText(String.valueOf(liveChannelModel.getNum()));

            loadCurrentProgram(model, channelHolder);

            channelHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound; with a null listener
                    // a click does nothing.
                    if (listener != null)
                        listener.onItemClick(channelHolder, position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every view type gets the same row layout, because viewType is not used.
        View itemView = inflater.inflate(R.layout.cardview_catchup_channel, parent, false);
        return new ChannelViewHolder(itemView);
    }

    // Shows the first programme that has not ended yet, with its time span and progress.
    @SuppressLint("StaticFieldLeak")
    public final void loadCurrentProgram(final LiveChannelWithEpgModel liveRefModel, final ChannelViewHolder holder) {

        new BackgroundTask<Void, Void>() {

            // Holds the search result, written in doInBackground and read in onPostExecute; null
            // means no entry has an end time after now.
            public EPGModel currentEpg;

            @Override
            public Void doInBackground(Void... values) {

                if (liveRefModel.getEpg_list() != null) {
                    // Takes the first entry in list order whose end time is still ahead of now;
                    // its start time is not checked, and a null list leaves currentEpg null.
                    for (int i = 0; i < liveRefModel.getEpg_list().size(); i++) {

                        EPGModel epgModel = liveRefModel.getEpg_list().get(i);

                        if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                            currentEpg = epgModel;
                            break;
                        }
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (currentEpg != null) {

                    holder.showName.setText(currentEpg.getProgramme_title());

                    long showStartTime = currentEpg.getStart_time();
                    // All values are milliseconds; for example start 10:00, end 11:00 and now
                    // 10:15 give a max of 3,600,000 and progress of 900,000, a quarter-full bar.
                    long showDuration = currentEpg.getEnd_time() - showStartTime;
                    long watchedDuration = System.currentTimeMillis() - showStartTime;

                    holder.showTime.setText(String.format("%s - %s",
                            dateFormat.format(currentEpg.getStart_time()),
                            dateFormat.format(currentEpg.getEnd_time())));

                    // The int casts hold spans of up to about 24.8 days in milliseconds.
                    holder.progressBar.setMax((int) showDuration);
                    holder.progressBar.setProgress((int) watchedDuration);

                    holder.showName.setVisibility(View.VISIBLE);
                    holder.showTime.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);

                } else {
                    // Hiding all three keeps a recycled row from showing a programme left over
                    // from a channel it displayed before.
                    holder.showName.setVisibility(View.GONE);
                    holder.showTime.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Receives the tapped row's holder and the adapter position it was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(ChannelViewHolder channelHolder, int position);
    }

    /**
     * Looks up the row's views once by id, so binding reuses them instead of searching the layout
     * again.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        public final TextView channelName;
        public final TextView showName;
        public final TextView showTime;
        public final TextView channelNum;
        public final ImageView logo;
        public final ProgressBar progressBar;

        public ChannelViewHolder(View v) {
            super(v);
            logo = v.findViewById(R.id.media_image);
            channelName = v.findViewById(R.id.text_channel_name);
            showName = v.findViewById(R.id.text_show_name);
            showTime = v.findViewById(R.id.text_show_time);
            channelNum = v.findViewById(R.id.text_channel_num);
            progressBar = v.findViewById(R.id.progress_show_duration);
        }
    }

}
