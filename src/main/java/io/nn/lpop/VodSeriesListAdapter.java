/*
 * Shows movies, series and episodes as poster cards in a RecyclerView grid and reacts to click,
 * long-press and focus on each card. Items arrive as a list of BaseModel: displayList is what gets
 * drawn, while originalList keeps a copy so filter can rebuild the view from it. A long press
 * loads the stored external players from the database, then opens a popup whose entries start
 * playback, open details, toggle a favourite or remove a recent entry. Favourite toggles write the
 * database, tell the listener and EventBus, and can sync to a cloud endpoint through apiCallback,
 * which reads fields that toggleFavourite fills in just before.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import org.greenrobot.eventbus.EventBus;

import com.moon.tools.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.MovieSeriesDetailFragment;
import com.ixsalin.iptv.android.fragments.MovieSeriesListFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.ExternalPlayerModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.SeriesInfoModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.ixsalin.iptv.android.utils.UtilMethods;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All cards are bound by one holder type, VodViewHolder; the model's class decides which fields,
 * icons and poster rules a card uses.
 */
public class VodSeriesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "VodSeriesListAdapter";

    /**
     * Callbacks into the hosting screen. onItemClick fires on a plain click, onFavouriteChanged
     * only after a favourite is removed, and onRecentRemoved after a recent entry has been deleted
     * from the database.
     */
    public interface ItemActionListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, BaseModel model, int position);

        void onFavouriteChanged(int position);

        void onRecentRemoved(int position);
    }

    /**
     * Snapshot taken in the constructor and in updateItems. filter reads from it, and sorts it in
     * place when the query is empty.
     */
    List<BaseModel> originalList;
    /**
     * This is the caller's own list object, not a copy, so the clear and addAll in filter change
     * the caller's list as well.
     */
    List<BaseModel> displayList;
    Context context;
    LayoutInflater inflater;
    ConnectionInfoModel connectionInfo;
    Drawable posterDrawable;
    private final int viewTypeVod = 1;
    private final int viewTypeSeries = 2;
    private ItemActionListener listener;
    /**
     * Read once when the adapter is built and may be null; toggleFavourite checks it before any
     * cloud sync.
     */
    private RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * isVod and the fields below it carry state from toggleFavourite's background step to
     * apiCallback.getRequest. resetFlags clears them after the cloud request succeeds or fails.
     */
    boolean isVod = false;
    boolean vodFavourite = false;
    boolean seriesFavourite = false;
    String streamType = "";
    String streamId = "";
    String seriesId = "";
    String connectionId = "";
    /**
     * Shared by every card's focus listener, so only the most recently focused card stays
     * enlarged.
     */
    private View focusedView;
    /**
     * A focused card grows by 16 percent in width and height; UNFOCUS_SCALE puts it back to normal
     * size.
     */
    private static final float FOCUS_SCALE = 1.16f;
    private static final float UNFOCUS_SCALE = 1.0f;
    /**
     * Only one long-press popup is kept; opening a new one dismisses the previous one.
     */
    private PopupWindow popupWindow;
    /**
     * Set in the constructor; makes onCreateViewHolder inflate the episode card layout instead of
     * the movie and series layout.
     */
    private boolean isEpisode = false;
    private String episodePosterImage = "";
    private TextView focusedTitleView = null;
    /**
     * sortList's comparator uses this value unchanged when the list is null or empty, because no
     * preference is read in that case; 2 sorts newest first.
     */
    private int sortOrder = 2;

    /**
     * Keeps the caller's list as displayList without copying it and makes originalList a separate
     * ArrayList. This lets filter restore every item even after displayList has been cleared.
     */
    public VodSeriesListAdapter(Context mContext, List<BaseModel> mList, ItemActionListener listener, ConnectionInfoModel connectionInfoModel, Drawable poster_image, boolean isepisode, String episodeposterimage) {
        context = mContext;
        displayList = mList;
        originalList = new ArrayList<>(mList);
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
        connectionInfo = connectionInfoModel;
        posterDrawable = poster_image;
        isEpisode = isepisode;
        episodePosterImage = episodeposterimage;
    }

    /**
     * Each position is reported as its own view type, so RecyclerView never gives one position a
     * holder that was built for another. onCreateViewHolder ignores the value and builds the same
     * kind of holder every time.
     */
    @Override
    public int getItemViewType(int position) {
        return position;

    }


    /**
     * Ids are plain positions, so an item's id changes whenever filtering or sorting moves it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // The model is looked up by the holder's absolute adapter position rather than the
        // position argument. The click and long-press handlers below capture this same value.
        int adapterPosition = viewHolder.getAbsoluteAdapterPosition();
        BaseModel model = displayList.get(adapterPosition);
        ImageView imgNoBg = null;


        // onCreateViewHolder always returns a VodViewHolder, so this branch covers every card.
        if (viewHolder instanceof VodViewHolder) {
            VodViewHolder holder = (VodViewHolder) viewHolder;
            String title = "";
            String subTitle = "";
            String poster_image = "";
            boolean isfavourite = false;
            boolean isParentControl = false;
            // Movies and series hide the bottom strip. Episodes show it together with a season
            // label and a watched marker.
            if (model instanceof VodModel) {
                holder.getBottomView().setVisibility(View.GONE);
                title = ((VodModel) model).getName();
                subTitle = ((VodModel) model).getCategory_name();
                poster_image = ((VodModel) model).getStream_icon();
                isfavourite = ((VodModel) model).isFavourite();
                isParentControl = ((VodModel) model).isParental_control();
            } else if (model instanceof SeriesModel) {
                holder.getBottomView().setVisibility(View.GONE);
                title = ((SeriesModel) model).getName();
                subTitle = ((SeriesModel) model).getCategory_name();
                poster_image = ((SeriesModel) model).getStream_icon();
                isfavourite = ((SeriesModel) model).isFavourite();
                isParentControl = ((SeriesModel) model).isParental_control();
                // Series posters are stretched to fill the card, while episode images are cropped
                // from the center.
                holder.getPosterImage().setScaleType(ImageView.ScaleType.FIT_XY);

            } else if (model instanceof SeriesInfoModel.Episodes) {
                holder.getBottomView().setVisibility(View.VISIBLE);
                title = ((SeriesInfoModel.Episodes) model).getTitle();
                // The season number is appended to a fixed label; for example, season 3 shows
                // "Season 3".
                subTitle = "Season " + ((SeriesInfoModel.Episodes) model).getSeason();
                poster_image = ((SeriesInfoModel.Episodes) model).getMovie_image();
                holder.getPosterImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
                boolean isWatched = ((SeriesInfoModel.Episodes) model).isWatched();
                // Both branches set the watched marker, so its state always follows the current
                // episode's flag.
                if (isWatched) {
                    holder.getWatchedFrame().setVisibility(View.VISIBLE);
                } else {
                    holder.getWatchedFrame().setVisibility(View.GONE);
                }
            }


            holder.title.setText(title);
            holder.subtitle.setText(subTitle);
            if (isfavourite) {
                holder.getFavouriteIcon().setVisibility(View.VISIBLE);
            } else {
                holder.getFavouriteIcon().setVisibility(View.GONE);
            }
            if (isParentControl) {
                holder.getLockIcon().setVisibility(View.VISIBLE);
            } else {
                holder.getLockIcon().setVisibility(View.GONE);
            }

            // Clears the previous image before a new one is chosen, so a card never briefly shows
            // another item's poster.
            holder.getPosterImage().setImageDrawable(null);
            Drawable drawable = null;
            // Episode and season cards: an empty poster string shows the bundled cover at once. A
            // URL is loaded by Glide at 1080 by 1920 and center-cropped. A null poster uses the
            // static posterUrl of MovieSeriesDetailFragment when that is set, and the bundled
            // cover otherwise.
            if (model instanceof SeriesInfoModel.Episodes || model instanceof SeriesInfoModel.Seasons) {
                if (poster_image != null && poster_image.isEmpty()) {
                    imgNoBg = holder.getPosterImage();
                    drawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    imgNoBg.setImageDrawable(drawable);
                } else {
                    if (poster_image != null) {
                        Glide.with(context).load(poster_image).override(1080, 1920).centerCrop().error(R.drawable.cover_vod).fallback(R.drawable.cover_vod).into(holder.getPosterImage());
                    } else {
                        // Uses whatever poster URL MovieSeriesDetailFragment holds in its static
                        // field at bind time, so an episode with no image of its own shows that
                        // poster instead.
                        if(MovieSeriesDetailFragment.posterUrl != null && !MovieSeriesDetailFragment.posterUrl.isEmpty()){
                            Glide.with(context).load(MovieSeriesDetailFragment.posterUrl).override(1080, 1920).centerCrop().error(R.drawable.cover_vod).fallback(R.drawable.cover_vod).into(holder.getPosterImage());
                        } else{
                            Glide.with(context).load(R.drawable.cover_vod).placeholder(R.drawable.cover_vod).error(R.drawable.cover_vod).fallback(R.drawable.cover_vod).into(holder.getPosterImage());
                        }

                    }
                    // Episode images loaded through Glide are drawn at 80 percent opacity. The
                    // empty-string branch skips this, so the bundled cover stays fully opaque.
                    holder.getPosterImage().setAlpha(0.8f);
                    drawable = null;
                }
            } else {
                // Movies and series follow the same rules, except that a null poster goes straight
                // to the bundled cover.
                if (poster_image != null && poster_image.isEmpty()) {
                    imgNoBg = holder.getPosterImage();
                    drawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    imgNoBg.setImageDrawable(drawable);
                } else {
                    if (poster_image != null) {
                        Glide.with(context).load(poster_image).override(1080, 1920).centerCrop().error(R.drawable.cover_vod).fallback(R.drawable.cover_vod).into(holder.getPosterImage());
                    } else {
                        Glide.with(context).load(R.drawable.cover_vod).placeholder(R.drawable.cover_vod).error(R.drawable.cover_vod).fallback(R.drawable.cover_vod).into(holder.getPosterImage());
                    }
                    drawable = null;
                }
            }


            // Hands the listener the holder, the model and the position captured at bind time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilMethods.logDebug("click123_", "click123");
                    if (listener != null) {
                        listener.onItemClick(viewHolder, model, adapterPosition);
                    }
                }
            });

            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongPress(view, holder, model, adapterPosition);
                    return true;
                }
            });

            // Every focus change first shrinks and deselects the card that last had focus. If this
            // card is gaining focus, it is then enlarged and its title is selected. On losing
            // focus only the reset runs, which returns this card to normal size.
            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (focusedTitleView != null) {
                        focusedTitleView.setSelected(false);
                    }

                    if (focusedView != null) {
                        focusedView.setScaleX(UNFOCUS_SCALE);
                        focusedView.setScaleY(UNFOCUS_SCALE);
                        focusedView.setSelected(false);
                    }
                    if (hasFocus) {
                        focusedTitleView = holder.title;
                        focusedTitleView.setSelected(true);
                        focusedView = holder.itemView;


                        focusedView.setScaleX(FOCUS_SCALE);
                        focusedView.setScaleY(FOCUS_SCALE);
                        focusedView.setSelected(true);
                    }
                }
            });

            if (imgNoBg != null && !(model instanceof SeriesInfoModel.Episodes) && !(model instanceof SeriesInfoModel.Seasons)) {
                imgNoBg.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Counts only displayList, so after a filter only the matching cards exist.
     */
    @Override
    public int getItemCount() {
        return displayList.size();
    }

    /**
     * Holds the card's child views, looked up once by id. onBindViewHolder and the favourite
     * toggle reach them through the getters.
     */
    public class VodViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private final ImageView favouriteIcon;
        private final ImageView lockIcon;
        private final LinearLayout bottomLayout;
        private final ImageView posterImage;
        private final FrameLayout watchedFrame;
        final View frameVod, bottomView;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_name);
            subtitle = itemView.findViewById(R.id.text_description);
            bottomLayout = itemView.findViewById(R.id.linear_bottom);
            posterImage = itemView.findViewById(R.id.media_image);
            frameVod = itemView.findViewById(R.id.frame_vod);
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);
            watchedFrame = itemView.findViewById(R.id.flwatched);
            bottomView = itemView.findViewById(R.id.rl_bottomview);
            DateFormats.init(context);
            // Marked not recyclable, so RecyclerView discards this holder when its card leaves the
            // screen instead of reusing it for another item.
            setIsRecyclable(false);

        }

        public ImageView getPosterImage() {
            return posterImage;
        }

        public View getBottomView() {
            return bottomView;
        }

        public ImageView getFavouriteIcon() {
            return favouriteIcon;
        }

        public FrameLayout getWatchedFrame() {
            return watchedFrame;
        }

        public ImageView getLockIcon() {
            return lockIcon;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewVodList;
        if (isEpisode) {
            viewVodList = inflater.inflate(R.layout.cardview_episode_item, parent, false);
            // The width depends on the static spanCount of MovieSeriesListFragment, so that value
            // must be set before the first card is built.
            setCardSize(viewVodList, MovieSeriesListFragment.spanCount, 30);
            return new VodViewHolder(viewVodList);
        } else {
            viewVodList = inflater.inflate(R.layout.cardview_vod_item, parent, false);
            setCardSize(viewVodList, MovieSeriesListFragment.spanCount, 30);
            return new VodViewHolder(viewVodList);
        }
    }



    /**
     * Swaps in the caller's list as the drawn list, takes a fresh copy as originalList, and
     * redraws every card. Later filters work from this new copy.
     */
    public void updateItems(List<BaseModel> mList) {
        this.displayList = mList;
        this.originalList = new ArrayList<>(mList);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds displayList from originalList. A null or empty query sorts originalList by the
     * saved sort mode and restores every item. Any other text keeps the items whose name or title
     * contains it, ignoring case; for example "man" keeps "Batman". Items with a null title or of
     * another model type are dropped. Filtered items keep the order of originalList.
     */
    public void filter(String text) {
        // Clearing before rebuilding works only because originalList is a separate copy.
        // displayList, and with it the caller's list, loses all its items here.
        displayList.clear();

        if (text == null || text.isEmpty()) {
            sortList(originalList);
            displayList.addAll(originalList);
        } else {
            text = text.toLowerCase();
            for (BaseModel model : originalList) {
                String title = null;
                if (model instanceof VodModel) {
                    title = ((VodModel) model).getName();
                } else if (model instanceof SeriesModel) {
                    title = ((SeriesModel) model).getName();
                } else if (model instanceof SeriesInfoModel.Episodes) {

                    title = ((SeriesInfoModel.Episodes) model).getTitle();
                }

                if (title != null && title.toLowerCase().contains(text.toLowerCase())) {
                    displayList.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    @SuppressLint("StaticFieldLeak")
    private void onItemLongPress(View view, VodViewHolder holder, BaseModel model, int position) {
        BackgroundTask<Void, Void> task = new BackgroundTask<Void, Void>() {
            List<ExternalPlayerModel> externalList;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showLongPressPopup(view, externalList, holder, model, position);
            }

            @Override
            public Void doInBackground(Void... voids) {
                externalList = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        };
        task.execute();
    }


    private void showLongPressPopup(View view, List<ExternalPlayerModel> externalList, VodViewHolder holder, BaseModel model, int position) {
        // Dismisses any popup still open from an earlier long press before the new one replaces
        // the field.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The popup width comes from a dimension resource, its height wraps its content, and
        // passing true makes it focusable.
        popupWindow = new PopupWindow(
                mView,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        // The menu depends on the model type. Movies get play, info, a favourite toggle, cast when
        // CastManager.instance exists, and remove-from-recent inside the universal history screen.
        // Series get info, the favourite toggle and remove-from-recent. Episodes get play and
        // cast.
        ArrayList<String> popupItems = new ArrayList<>();
        if (model instanceof VodModel) {
            popupItems.add(context.getString(R.string.longpressed_popup_play));
            popupItems.add(context.getString(R.string.ongpressed_popup_movie_info));
            if (((VodModel) model).isFavourite()) {
                popupItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                popupItems.add(context.getString(R.string.str_add_to_favourite));
            }
            if (CastManager.instance != null) {
                popupItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                popupItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (model instanceof SeriesModel) {
            popupItems.add(context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) model).isFavourite()) {
                popupItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                popupItems.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                popupItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (model instanceof SeriesInfoModel.Episodes) {
            popupItems.add(context.getString(R.string.longpressed_popup_play));
            if (CastManager.instance != null) {
                popupItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }
        // External players are added only for movies and episodes, and the player saved as the
        // default for that kind is skipped. With two stored players, one of them the default, only
        // the other is listed.
        if ((model instanceof VodModel || (model instanceof SeriesInfoModel.Episodes)) && externalList != null) {
            String defaultPlayer = "";
            if (model instanceof VodModel) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultVodPlayer();
            } else if (model instanceof SeriesInfoModel.Episodes) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultSeriesPlayer();
            }
            for (int i = 0; i < externalList.size(); i++) {
                ExternalPlayerModel externalPlayerModel = externalList.get(i);
                if (!defaultPlayer.equals(externalPlayerModel.getPlayer_package_name())) {
                    popupItems.add(externalPlayerModel.getPlayer_package_name());
                }

            }
        }
        // Close is always the last entry, whatever the model type.
        popupItems.add(context.getString(R.string.popup_close));


        PopupListAdapter.ItemBinder binder = new PopupListAdapter.ItemBinder() {
            @Override
            public void onBindItem(PopupListAdapter.PopupViewHolder popupHolder, int i) {
                String item = popupItems.get(i);
                String defaultPlayer = "";
                if (model instanceof VodModel) {
                    defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultVodPlayer();
                } else if (model instanceof SeriesInfoModel.Episodes) {
                    defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultSeriesPlayer();
                }
                final String finalDefaultPlayer = defaultPlayer;
                // In MovieSeriesActivity, the PIN dialog appears only when the item is locked and
                // isPinRequired accepts the activity's pinCode. In the universal history screen,
                // any locked item asks for the PIN. Only movies and series are checked for a lock,
                // so an episode plays without a prompt.
                if (item.equals(context.getString(R.string.longpressed_popup_play))) {
                    if (context instanceof MovieSeriesActivity) {
                        boolean isParentControl = false;
                        if (model instanceof VodModel) {
                            isParentControl = ((VodModel) model).isParental_control();
                        } else if (model instanceof SeriesModel) {
                            isParentControl = ((SeriesModel) model).isParental_control();
                        }
                        boolean pinPresent = UtilMethods.isPinRequired(((MovieSeriesActivity) context).pinCode);
                        if (isParentControl && pinPresent) {
                            // Playback sits in onConfirm; onCancel does nothing, so dismissing the
                            // dialog leaves everything unchanged.
                            ParentalPinDialog.show(context, new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    DateFormats.play(context, ((MovieSeriesActivity) context).connectionInfo, model, finalDefaultPlayer, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            DateFormats.play(context, ((MovieSeriesActivity) context).connectionInfo, model, finalDefaultPlayer, null, false);
                        }
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        boolean isParentControl = false;
                        if (model instanceof VodModel) {
                            isParentControl = ((VodModel) model).isParental_control();
                        } else if (model instanceof SeriesModel) {
                            isParentControl = ((SeriesModel) model).isParental_control();
                        }
                        if (isParentControl) {
                            ParentalPinDialog.show(context, new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, finalDefaultPlayer, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, finalDefaultPlayer, null, false);
                        }
                    }
                } else if (item.equals(context.getString(R.string.dialog_start_recording))) {


                } else if (item.equals(context.getString(R.string.ongpressed_popup_movie_info)) || item.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // Opens the details view through a new MovieSeriesListFragment, passing the
                    // whole displayList and this card's position.
                    if (context instanceof MovieSeriesActivity) {
                        MovieSeriesListFragment movieSeriesListFragment = new MovieSeriesListFragment();
                        movieSeriesListFragment.showList(context, ((MovieSeriesActivity) context).connectionInfo, displayList, position, finalDefaultPlayer);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        MovieSeriesListFragment movieSeriesListFragment = new MovieSeriesListFragment();
                        movieSeriesListFragment.showList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, displayList, position, finalDefaultPlayer);
                    }
                } else if (item.equals(context.getString(R.string.str_remove_from_favourite))) {
                    // Both favourite labels go through toggleFavourite; only the action word
                    // differs.
                    toggleFavourite("remove", model, holder, position);
                } else if (item.equals(context.getString(R.string.str_add_to_favourite))) {
                    toggleFavourite("add", model, holder, position);
                } else if (item.equals(PopupActions.CLOSE) || item.contains(".")) {
                    // The item names an external player package
                    if (context instanceof MovieSeriesActivity) {
                        // The label itself is passed as the player to use, in place of
                        // finalDefaultPlayer.
                        DateFormats.play(context, ((MovieSeriesActivity) context).connectionInfo, model, item, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, item, null, false);
                    }
                } else if (item.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    if (context instanceof MovieSeriesActivity) {
                        // Casting takes the connection details from whichever of the two
                        // activities hosts the adapter; any other host does nothing.
                        DateFormats.playWithCast(context, ((MovieSeriesActivity) context).connectionInfo, model);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        DateFormats.playWithCast(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model);
                    }
                } else if (item.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    removeFromRecent(model, position);
                }
                // Runs after every label, including close and labels that trigger no action.
                popupWindow.dismiss();
            }
        };

        PopupListAdapter adapter = new PopupListAdapter(context, popupItems, binder);
        recyclerView.setAdapter(adapter);
        if (popupWindow != null && view != null) {
            // Shows the popup 30 pixels right of the card's left edge and shifted up by the card's
            // measured height less 30, so it overlaps the card. A card 465 pixels tall gives a y
            // offset of -435.
            popupWindow.showAsDropDown(view, 30, -view.getMeasuredHeight() + 30);
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void toggleFavourite(String action, BaseModel model, VodViewHolder holder, int position) {
        Log.e(TAG, "favouriteTask: action" + action);
        BackgroundTask<Void, Void> favouriteTask = new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (model instanceof VodModel) {
                    // These shared fields must be filled here, before onPostExecute calls
                    // syncCloudFavourites, because apiCallback.getRequest builds its parameters
                    // from them.
                    isVod = true;
                    VodModel vodModel = (VodModel) model;
                    streamId = vodModel.getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(vodModel.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        vodFavourite = true;
                        AppDatabase.getInstance(context).setVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        // The database and the in-memory model are updated together, so the popup
                        // and the card show the new state without reloading the list.
                        vodModel.setFavourite(true);
                    } else {
                        vodFavourite = false;
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).setVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }
                } else if (model instanceof SeriesModel) {
                    isVod = false;
                    SeriesModel seriesModel = (SeriesModel) model;
                    streamType = "series";
                    seriesId = seriesModel.getSeries_id();
                    connectionId = String.valueOf(seriesModel.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        seriesFavourite = true;
                        AppDatabase.getInstance(context).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);
                    } else {
                        seriesFavourite = false;
                        AppDatabase.getInstance(context).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (action.equalsIgnoreCase("add")) {
                    // The icon follows the requested action rather than re-reading the model.
                    holder.getFavouriteIcon().setVisibility(View.VISIBLE);
                } else {
                    holder.getFavouriteIcon().setVisibility(View.GONE);
                }
                // Only a removal is reported to the listener; an add just shows the favourite
                // icon.
                if (listener != null && !action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    listener.onFavouriteChanged(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }
                EventBus.getDefault().post(new FavouriteUpdateEvent());
                // Sync runs only when cloud_recent_fav is exactly "true", a connection is known
                // and streamType is non-empty. streamType is filled here only for a movie or a
                // series.
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null && !streamType.equals("")) {
                    syncCloudFavourites();
                } else {
                    Log.e(TAG, "favouriteTask: error");
                }
            }
        };
        favouriteTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void removeFromRecent(BaseModel model, int position) {
        BackgroundTask<Void, Void> recentTask = new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // These locals shadow the adapter fields of the same names, so removing a recent
                // entry leaves untouched the state the favourite sync reads.
                String streamId = "";
                String streamType = "";
                long connectionId = 0;
                if (model instanceof VodModel) {
                    connectionId = ((VodModel) model).getConnection_id();
                    streamId = ((VodModel) model).getStream_id();
                    streamType = "movie";

                } else if (model instanceof SeriesModel) {
                    connectionId = ((SeriesModel) model).getConnection_id();
                    streamId = ((SeriesModel) model).getSeries_id();
                    streamType = "series";
                }
                AppDatabase.getInstance(context).removeRecent(connectionId, streamId, streamType);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener != null) {
                    listener.onRecentRemoved(position);
                }
            }
        };
        recentTask.execute();
    }

    /**
     * Puts the shared sync fields back to their defaults so the next toggle starts from empty ids.
     * It is called on both success and failure of the cloud request.
     */
    private void resetFlags() {
        isVod = false;
        vodFavourite = false;
        seriesFavourite = false;
        seriesId = "";
        streamId = "";
        streamType = "";
        connectionId = "";
    }


    /**
     * Passed to HttpRequestTask by syncCloudFavourites. getRequest builds form parameters from
     * remoteConfig, connectionInfo and the shared fields; success and failure both clear those
     * fields.
     */
    ResponseCallback apiCallback = new ResponseCallback() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            resetFlags();
        }

        @Override
        public void onStream(InputStream inputStream) {


        }

        @Override
        public void onResponse(String s) {
        }

        @Override
        public void onFailure(String error, int i) {
            Log.e(TAG, "onError: called");
            resetFlags();
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestPayload getRequest() {
            // reqtype picks the flag for the current kind: adding a movie gives isVod true and
            // vodFavourite true, so "add", while removing a series gives isVod false and
            // seriesFavourite false, so "del". series_id is empty when no series id was set,
            // otherwise prefixed, so "77" becomes "favorite_77".
            return new ApiRequest.ApiRequestBuilder()
                    .onPreExecute(ApiRequest.FORM)
                    .addParam("fbname", remoteConfig.getAbout_name())
                    .addParam("friendlyname", connectionInfo.getFriendly_name())
                    .addParam("url", connectionInfo.getDomain_url())
                    .addParam("user", connectionInfo.getUsername())
                    .addParam("pass", connectionInfo.getPassword())
                    .addParam("type", "favorite")
                    .addParam("fav", "true")
                    .addParam("history", "false")
                    .addParam("stream_type", streamType)
                    .addParam("connectionId", connectionId)
                    .addParam("stream_id", "favorite_" + streamId)
                    .addParam("series_id", seriesId.equals("") ? "" : "favorite_" + seriesId)
                    .addParam("operation", "")
                    .addParam("id", "")
                    .addParam("reqtype", isVod ? vodFavourite ? "add" : "del" : seriesFavourite ? "add" : "del")
                    .build();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }
    };

    private void syncCloudFavourites() {
        // remoteConfig is known to be non-null here, because toggleFavourite checks it before
        // calling this method.
        String url = remoteConfig.getCloud_recent_fav_url();
        // The endpoint URL comes from remote config, and the response goes to apiCallback.
        new HttpRequestTask(context, 11111, url, null, apiCallback).execute();
    }

    void setCardSize(View view, int spanCount, int marginDp) {
        int screenWidth = UtilMethods.getScreenWidth(context);
        int screenMargin = UtilMethods.dpToPx(marginDp);
        // Divides the screen width, minus the margin converted to pixels, evenly among spanCount
        // columns and sets the height at a 231:154 ratio. A 1920 pixel screen with a 60 pixel
        // margin and 6 columns gives 310 by 465. A spanCount of zero throws ArithmeticException.
        int cellWidth = (screenWidth - screenMargin) / spanCount;
        int cellHeight = (231 * cellWidth) / 154;
        view.getLayoutParams().width = cellWidth;
        view.getLayoutParams().height = cellHeight;
    }


    /**
     * Sorts the list in place by the saved sort mode. The mode is taken from the VOD or series
     * preference according to the first item's type; any other first item leaves the list
     * unsorted. A null or empty list reads no preference, and sorting null throws, which the catch
     * swallows along with any other exception from the comparator.
     */
    public void sortList(List<BaseModel> mListCopy) {
        if (mListCopy != null && !mListCopy.isEmpty()) {
            if (mListCopy.get(0) instanceof VodModel) {
                sortOrder = MyApplication.getInstance().getPrefManager().getVodSortMode();
            } else if (mListCopy.get(0) instanceof SeriesModel) {
                sortOrder = MyApplication.getInstance().getPrefManager().getSeriesSortMode();
            } else {
                return;
            }
        }

        try {
            Collections.sort(mListCopy, new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel o1, BaseModel o2) {
                    // 1: number, 2: date (newest first), 3: name ascending, 4: name descending
                    switch (sortOrder) {
                        // Name A to Z, ignoring case. A pair of different model types falls
                        // through and compares as equal.
                        case 3:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                return ((VodModel) o1).getName().compareToIgnoreCase(((VodModel) o2).getName());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                return ((SeriesModel) o1).getName().compareToIgnoreCase(((SeriesModel) o2).getName());
                            }
                            break;
                        // Name Z to A: the operands are swapped compared with case 3.
                        case 4:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                return ((VodModel) o2).getName().compareToIgnoreCase(((VodModel) o1).getName());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                return ((SeriesModel) o2).getName().compareToIgnoreCase(((SeriesModel) o1).getName());
                            }
                            break;
                        // Newest first. Each cleaned date string is parsed with the pattern
                        // dd-MMM-yyyy HH:mm:ss in the device locale, and comparing date2 against
                        // date1 puts the later date first. Movies use added and series use
                        // last_modified. A parse failure breaks out and the pair counts as equal.
                        case 2:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                try {
                                    Date date1 = dateFormat.parse(UtilMethods.cleanDate(((VodModel) o1).getAdded()));
                                    Date date2 = dateFormat.parse(UtilMethods.cleanDate(((VodModel) o2).getAdded()));
                                    return date2.compareTo(date1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                try {
                                    Date date1 = dateFormat.parse(UtilMethods.cleanDate(((SeriesModel) o1).getLast_modified()));
                                    Date date2 = dateFormat.parse(UtilMethods.cleanDate(((SeriesModel) o2).getLast_modified()));
                                    return date2.compareTo(date1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Ascending by number: nums 12 and 5 give 7, which is positive, so 5 sorts
                        // first. The difference is cast to int.
                        case 1:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                return (int) (((VodModel) o1).getNum() - ((VodModel) o2).getNum());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                return (int) (((SeriesModel) o1).getNum() - ((SeriesModel) o2).getNum());
                            }
                            break;
                    }
                    // Unknown modes, mixed types and failed parses all compare as equal.
                    // Collections.sort is stable, so such pairs keep their current relative order.
                    return 0;
                }
            });
        } catch (Exception ignored) {

        }

    }
}
