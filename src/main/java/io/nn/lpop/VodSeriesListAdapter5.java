/*
 * Shows series and episode items as poster cards in a RecyclerView grid, sized from the screen
 * width, and enlarges the focused card for D-pad navigation. A long press reads the external
 * players from AppDatabase in a background task and then builds a popup menu. The menu's entries
 * depend on the model type and on the hosting activity, and choosing one plays the item, opens its
 * info, toggles its favourite flag or removes it from recents. A favourite change first writes the
 * database and fills the shared fields isVodItem, streamType, streamId, seriesId and connectionId.
 * The cloud sync then builds its request from those fields, and resetState clears them when the
 * request succeeds or fails.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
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
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;
import com.moon.tools.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter keeps the list passed to the constructor as it is, without copying it, so
 * getItemCount and binding always read the caller's current contents, and the info screen receives
 * that same list.
 */
public class VodSeriesListAdapter5 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used as the tag for every Log.e call in the adapter.
     */
    public static final String TAG = "VodSeriesListAdapter";
    /**
     * The focused card is drawn 16% larger, and the focus listener switches each card between this
     * factor and NORMAL_SCALE.
     */
    public static final float FOCUS_SCALE = 1.16f;
    public static final float NORMAL_SCALE = 1.0f;
    /**
     * onCreateViewHolder does not read viewType, so every row becomes a VodViewHolder card
     * whatever these two values are.
     */
    public final int viewTypeItem = 1;
    public final int viewTypeFooter = 2;
    public List<BaseModel> items;
    public Context context;
    public LayoutInflater inflater;
    /**
     * May be null, and every place that calls it checks for null first.
     */
    public OnItemActionListener listener;
    public ConnectionInfoModel connectionInfo;

    /**
     * At most one popup is kept; showPopupMenu dismisses the previous one before it builds a new
     * one.
     */
    public PopupWindow popupWindow;
    public View anchorView;
    /**
     * The single card that is currently enlarged. All holders share it so that a card gaining
     * focus can shrink whichever card was enlarged before.
     */
    public View focusedView;
    /**
     * Read once when the adapter is created and may be null; updateFavourite checks it before
     * starting a cloud sync.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * These fields carry state from updateFavourite's background step to callback.getRequest, and
     * resetState puts them back to these defaults.
     */
    public boolean isVodItem = false;
    public boolean favouriteAdded = false;
    public boolean seriesFavourite = false;
    public String streamType = "";
    public String streamId = "";
    public String seriesId = "";
    public String connectionId = "";
    /**
     * onItemClick receives the holder, the model and the position captured at bind time.
     * onRecentRemoved fires after the recent row is deleted, and onFavouriteRemoved fires only
     * after a non-"add" favourite action.
     */
    public interface OnItemActionListener {
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position);
        void onRecentRemoved(int position);
        void onFavouriteRemoved(int position);
    }

    public VodSeriesListAdapter5(Context context, List<BaseModel> items, OnItemActionListener listener, ConnectionInfoModel connectionInfoModel) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // The cards in onCreateViewHolder are inflated with this inflater; the popup gets its own.
        this.inflater = LayoutInflater.from(context);
        this.connectionInfo = connectionInfoModel;
    }

    @Override
    public int getItemCount() {
        // Logs the size every time RecyclerView asks for it.
        Log.e(TAG, "getItemCount: " + items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The model is captured as final so that the listeners set below act on the item bound
        // here.
        final BaseModel model = items.get(position);

        // Only VodViewHolder rows are filled in; any other holder is left as it is.
        if (holder instanceof VodViewHolder) {
            Log.e(TAG, "onBindViewHolder: called VodItemViewHolder");
            final VodViewHolder vodViewHolder = (VodViewHolder) holder;
            String title = "", description = "", image = "";
            boolean isFavourite = false, isParentalControl = false;

            // Series posters are stretched with FIT_XY, and episode stills use CENTER_CROP.
            // Episodes never show the favourite or lock badge because both flags stay false for
            // them. An episode in season 2 gets the description "Season 2".
            if (model instanceof SeriesModel) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel ");
                SeriesModel seriesModel = (SeriesModel) model;
                title = seriesModel.getName();
                description = seriesModel.getCategory_name();
                image = seriesModel.getStream_icon();
                isFavourite = seriesModel.isFavourite();
                isParentalControl = seriesModel.isParental_control();
                vodViewHolder.mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);

            } else if (model instanceof SeriesInfoModel.Episodes) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel Episodes");
                SeriesInfoModel.Episodes episode = (SeriesInfoModel.Episodes) model;
                title = episode.getTitle();
                description = "Season " + episode.getSeason();
                image = episode.getMovie_image();
                vodViewHolder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                Log.e(TAG, "onBindViewHolder: called else ");
            }

            vodViewHolder.titleText.setText(title);
            vodViewHolder.descriptionText.setText(description);

            // The cover_vod drawable is shown while the image loads and also when the load fails.
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.placeholder(R.drawable.cover_vod);
            options.error(R.drawable.cover_vod);

            if (isFavourite) {
                vodViewHolder.favouriteImage.setVisibility(View.VISIBLE);
            } else
                vodViewHolder.favouriteImage.setVisibility(View.GONE);

            if (isParentalControl) {
                vodViewHolder.lockImage.setVisibility(View.VISIBLE);
            } else
                vodViewHolder.lockImage.setVisibility(View.GONE);

            Glide.with(context).load(image).apply(options).into(vodViewHolder.mediaImage);

            // The click passes the position captured at bind time, not one looked up at the moment
            // of the click.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilMethods.logDebug("click123_", "click123");
                    if (listener != null) {
                        listener.onItemClick(holder, model, position);
                    }
                }
            });
            // Returning true consumes the long press, so no click follows. The external players
            // are loaded first, and the popup is then built from them.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    loadExternalPlayers(v, vodViewHolder, model, position);
                    return true;
                }
            });

            // Moving focus from card A to card B first runs A's listener with false, which shrinks
            // A. B's listener then shrinks focusedView (still A) again and enlarges B. When focus
            // leaves the grid, the last card is shrunk but focusedView still points to it.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (focusedView != null) {
                        focusedView.setScaleX(NORMAL_SCALE);
                        focusedView.setScaleY(NORMAL_SCALE);
                        focusedView.setSelected(false);
                    }
                    if (hasFocus) {
                        focusedView = vodViewHolder.itemView;
                        focusedView.setScaleX(FOCUS_SCALE);
                        focusedView.setScaleY(FOCUS_SCALE);
                        focusedView.setSelected(true);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the view LayoutParams, and setCardSize
        // writes its width and height into them.
        View view = inflater.inflate(R.layout.cardview_vod_item, parent, false);
        // The column count comes from the static MovieSeriesListFragment.spanCount, and 50 dp is
        // taken off the screen width before it is divided.
        setCardSize(view, MovieSeriesListFragment.spanCount, 50);
        return new VodViewHolder(view);
    }

    /**
     * Holds the card's views, which are looked up once in the constructor.
     */
    public class VodViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView descriptionText;
        public final LinearLayout bottomLayout;
        public final ImageView mediaImage;
        public final FrameLayout vodFrame;
        public final ImageView favouriteImage;
        public final ImageView lockImage;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.text_name);
            descriptionText = view.findViewById(R.id.text_description);
            bottomLayout = view.findViewById(R.id.linear_bottom);
            mediaImage = view.findViewById(R.id.media_image);
            vodFrame = view.findViewById(R.id.frame_vod);
            favouriteImage = view.findViewById(R.id.img_favourite);
            lockImage = view.findViewById(R.id.img_lock);
            // The TV foreground drawable is applied only when DateFormats.isTvDevice(context)
            // returns true.
            if (DateFormats.isTvDevice(context)) {
                vodFrame.setForeground(context.getDrawable(R.drawable.fg_vertical_media_card));
            }
            // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
            // position.
            setIsRecyclable(false);
        }
    }


    /**
     * Builds the long-press menu for one item, binds each entry to its action, and shows the menu
     * next to the pressed card.
     */
    public final void showPopupMenu(View anchorView, final List<ExternalPlayerModel> mExternalList, final VodViewHolder holder, final BaseModel model, final int position) {

        if (popupWindow != null) popupWindow.dismiss();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup view is inflated with no parent. Its size comes from the PopupWindow
        // constructor: popup_dialog_width wide and wrap-content high. It is also focusable, so it
        // takes key and touch input.
        View popupView = inflater.inflate(R.layout.layout_popup, null);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        popupWindow = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        // Entry order: for a VodModel, play, movie info, a favourite toggle, cast when
        // CastManager.instance is set, and remove-from-recent in the universal_history screen. For
        // a SeriesModel, series info, the favourite toggle and remove-from-recent. For an episode,
        // play and cast. External players come next, and close is always last.
        final List<String> menuItems = new ArrayList<>();

        if (model instanceof VodModel) {
            menuItems.add(context.getString(R.string.longpressed_popup_play));
            menuItems.add(context.getString(R.string.ongpressed_popup_movie_info));

            if (((VodModel) model).isFavourite())
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            else
                menuItems.add(context.getString(R.string.str_add_to_favourite));

            if (CastManager.instance != null)
                menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));

            if (context instanceof UniversalSearchHistoryLiveActivity)
                if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                    menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
                }
        } else if (model instanceof SeriesModel) {
            menuItems.add(context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) model).isFavourite()) {
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity)
                if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                    menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
                }
        } else if (model instanceof SeriesInfoModel.Episodes) {
            menuItems.add(context.getString(R.string.longpressed_popup_play));
            if (CastManager.instance != null) {
                menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        // External players are offered only for movies and episodes. Each player's package name is
        // listed unless it equals the default player for that type; with three players, one of
        // them the default, two entries are added. The binder later recognises these entries by
        // the "." in them.
        if ((model instanceof VodModel || model instanceof SeriesInfoModel.Episodes) && mExternalList != null) {
            String defaultPlayer = "";
            if (model instanceof VodModel) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultVodPlayer();
            } else if (model instanceof SeriesInfoModel.Episodes) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultSeriesPlayer();
            }
            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel item = mExternalList.get(i);
                if (!defaultPlayer.equals(item.getPlayer_package_name()))
                    menuItems.add(item.getPlayer_package_name());
            }
        }

        menuItems.add(context.getString(R.string.popup_close));

        recyclerView.setAdapter(new PopupListAdapter(context, menuItems, new PopupListAdapter.ItemBinder() {
            @Override
            public void onBindItem(PopupListAdapter.PopupViewHolder popupHolder, int popupPosition) {
                String item = menuItems.get(popupPosition);
                // The default player for the model's type, or "" for any other type. It is passed
                // to play and to the info screen.
                final String externalPlayer = model instanceof VodModel
                        ? MyApplication.getInstance().getPrefManager().getDefaultVodPlayer()
                        : model instanceof SeriesInfoModel.Episodes
                        ? MyApplication.getInstance().getPrefManager().getDefaultSeriesPlayer() : "";

                // From MovieSeriesActivity, play starts at once. From
                // UniversalSearchHistoryLiveActivity, a parental-control item first asks for the
                // PIN through ParentalPinDialog; play runs only in onConfirm, and cancelling does
                // nothing.
                if (item.equals(context.getString(R.string.longpressed_popup_play))) {
                    if (context instanceof MovieSeriesActivity) {
                        DateFormats.play(context, ((MovieSeriesActivity) context).connectionInfo, model, externalPlayer, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        boolean isParentalControl = false;

                        if (model instanceof VodModel) {
                            if (((VodModel) model).isParental_control())
                                isParentalControl = true;
                        } else if (model instanceof SeriesModel) {
                            if (((SeriesModel) model).isParental_control())
                                isParentalControl = true;
                        }

                        if (isParentalControl) {
                            /*
                              Entering PIN before opening the VOD and series.
                             */
                            ParentalPinDialog.show(context, new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, externalPlayer, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                }
                            });
                        } else {
                            DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, externalPlayer, null, false);
                        }
                    }
                } else if (item.equals(context.getString(R.string.dialog_start_recording))) {
                    // recording has no action in this list
                } else if (item.equals(context.getString(R.string.ongpressed_popup_movie_info)) || item.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // The info screen receives the whole item list and the pressed position.
                    if (context instanceof MovieSeriesActivity) {
                        new MovieSeriesListFragment().showList(context, ((MovieSeriesActivity) context).connectionInfo, items, position, externalPlayer);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        new MovieSeriesListFragment().showList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, position, externalPlayer);
                    }
                } else if (item.equals(context.getString(R.string.str_remove_from_favourite))) {
                    // The action strings "remove" and "add" decide how updateFavourite writes the
                    // flag and sets the badge.
                    updateFavourite("remove", model, holder, position);
                } else if (item.equals(context.getString(R.string.str_add_to_favourite))) {
                    updateFavourite("add", model, holder, position);
                } else if (item.equals(PopupActions.CLOSE) || item.contains(".")) {
                    if (context instanceof MovieSeriesActivity) {
                        DateFormats.play(context, ((MovieSeriesActivity) context).connectionInfo, model, item, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, item, null, false);
                    }
                } else if (item.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    if (context instanceof MovieSeriesActivity) {
                        DateFormats.playWithCast(context, ((MovieSeriesActivity) context).connectionInfo, model);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        DateFormats.playWithCast(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model);
                    }
                } else if (item.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    removeFromRecent(model, position);
                }
                // The popup is dismissed after any entry is handled, including close and entries
                // that match no branch.
                popupWindow.dismiss();
            }
        }));

        // The popup is placed half the anchor's width to the right and half its height up. For a
        // 200×300 card, that is 100 px right and 150 px above the card's bottom edge.
        if (popupWindow != null && anchorView != null) {
            popupWindow.showAsDropDown(anchorView, anchorView.getWidth() / 2, -(anchorView.getHeight() / 2));
        }

    }

    /**
     * Called from the callback after success or failure, so a later favourite change does not
     * reuse the previous item's ids or flags.
     */
    public final void resetState() {
        isVodItem = false;
        favouriteAdded = false;
        seriesFavourite = false;
        seriesId = "";
        streamId = "";
        connectionId = "";
        streamType = "";
    }

    /**
     * Serves the cloud favourite sync: getRequest turns the shared fields into a form request, and
     * only onSuccess and onFailure act, both by resetting that state.
     */
    public ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            resetState();

        }

        @Override
        public void onFailure(String errorMessage, int responseCode) {
            Log.e(TAG, "onError: called");
            resetState();
        }

        @Override
        public void onResponse(String responseBody) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            // No extra headers are supplied for this request.
            return null;
        }

        @Override
        public void onStream(InputStream inputStream) {

        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestPayload getRequest() {
            // Sends the connection details together with the item fields. stream_id is always
            // prefixed, so stream "123" becomes "favorite_123". series_id is prefixed only when it
            // is not empty.
            ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder();
            builder.onPreExecute(ApiRequest.FORM);
            builder.addParam("fbname", remoteConfig.getAbout_name());
            builder.addParam("friendlyname", connectionInfo.getFriendly_name());
            builder.addParam("url", connectionInfo.getDomain_url());
            builder.addParam("user", connectionInfo.getUsername());
            builder.addParam("pass", connectionInfo.getPassword());
            builder.addParam("type", "favorite");
            builder.addParam("fav", "true");
            builder.addParam("history", "false");
            builder.addParam("stream_type", streamType);
            builder.addParam("connectionId", connectionId);
            builder.addParam("stream_id", "favorite_" + streamId);
            builder.addParam("series_id", seriesId.equals("") ? "" : "favorite_" + seriesId);

            builder.addParam("operation", "");
            builder.addParam("id", "");

            // A VOD item uses favouriteAdded and a series uses seriesFavourite: true gives "add"
            // and false gives "del".
            String requestType = "";
            if (isVodItem) {
                requestType = favouriteAdded ? "add" : "del";
            } else {
                requestType = seriesFavourite ? "add" : "del";
            }
            builder.addParam("reqtype", requestType);
            return builder.build();
        }
    };

    public final void syncCloudFavourites() {
        // The request is built later by callback.getRequest, so this must run only after
        // updateFavourite has filled the shared fields.
        String urlString = remoteConfig.getCloud_recent_fav_url();
        new HttpRequestTask(context, 11111, urlString, null, callback).execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(final BaseModel model, final int position) {
        BackgroundTask<Void, Void> backgroundTask = new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                long connectionId = 0;
                String streamId = "";
                String type = "";
                if (model instanceof VodModel) {
                    connectionId = ((VodModel) model).getConnection_id();
                    streamId = ((VodModel) model).getStream_id();
                    type = "movie";
                } else if (model instanceof SeriesModel) {
                    connectionId = ((SeriesModel) model).getConnection_id();
                    streamId = ((SeriesModel) model).getSeries_id();
                    type = "series";
                }
                AppDatabase.getInstance(context).removeRecent(connectionId, streamId, type);
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (listener != null) {
                    listener.onRecentRemoved(position);
                }
            }
        };
        backgroundTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, final BaseModel model, final VodViewHolder holder, final int position) {
        Log.e(TAG, "favouriteTask: action" + action);

        BackgroundTask<Void, Void> favouriteTask = new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // The shared fields are set here, before the database write, so that the sync
                // request built later in onPostExecute describes this item.
                if (model instanceof VodModel) {
                    isVodItem = true;
                    VodModel vodModel = ((VodModel) model);
                    streamId = vodModel.getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(vodModel.getConnection_id());

                    if (action.equalsIgnoreCase("add")) {
                        favouriteAdded = true;
                        AppDatabase.getInstance(context).setVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        vodModel.setFavourite(true);
                    } else {
                        favouriteAdded = false;
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).setVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }
                } else if (model instanceof SeriesModel) {
                    // The series branch sets seriesId but leaves streamId unchanged.
                    isVodItem = false;
                    SeriesModel seriesModel = ((SeriesModel) model);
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
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (action.equalsIgnoreCase("add")) {
                    holder.favouriteImage.setVisibility(View.VISIBLE);
                } else {
                    holder.favouriteImage.setVisibility(View.GONE);
                }
                EventBus.getDefault().post(new FavouriteUpdateEvent());
                if (listener != null && !action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    listener.onFavouriteRemoved(position);
                } else
                    Log.e(TAG, "onPostExecute: lis  null ");
                // The cloud sync runs only when remote config turns it on, a connection exists, and
                // the background task above has set streamType.
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null && !streamType.equals(""))
                    syncCloudFavourites();
                else Log.e(TAG, "favouriteTask: error");
            }
        };
        favouriteTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayers(final View v, final VodViewHolder holder, final BaseModel model, final int position) {
        BackgroundTask<Void, Void> backgroundTask = new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                showPopupMenu(v, externalPlayers, holder, model, position);
            }

            @Override
            public Void doInBackground(Void... voids) {
                externalPlayers = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        };
        backgroundTask.execute();
    }

    /**
     * Sets the card width to one column of the padded screen and the height from the poster ratio.
     * With a screen 1080 px wide, 50 dp equal to 100 px and spanCount 4, the width is (1080 − 100)
     * / 4 = 245 and the height is 245 × 231 / 154 = 367. spanCount must be greater than zero.
     */
    public void setCardSize(View view, int spanCount, int horizontalPaddingDp) {
        int screenWidth = UtilMethods.getScreenWidth(context);
        int columnWidth = (screenWidth - UtilMethods.dpToPx(horizontalPaddingDp)) / spanCount;
        view.getLayoutParams().width = columnWidth;
        // keeps the 154:231 poster ratio
        view.getLayoutParams().height = columnWidth * 231 / 154;
    }
}
