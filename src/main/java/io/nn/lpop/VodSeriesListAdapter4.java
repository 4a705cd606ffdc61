/*
 * Shows movie, series and episode cards in a RecyclerView grid. Each card is sized to a poster
 * ratio, its artwork is loaded with Glide, and the focused card is enlarged. A long press reads
 * the external players from the database on a background task, then opens a popup menu; the text
 * of the tapped label picks the action: play, info, favourite toggle, cast, remove from recent, or
 * play in an external player. A favourite change is written to the database in the background and
 * then fills the shared fields streamType, streamId, seriesId, connectionId and the three flags.
 * favouriteCallback's request reads those fields, and its onSuccess and onFailure call resetState,
 * so the fields must be set before syncCloudFavourites runs.
 */
package io.nn.lpop;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListAdapter;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;

import com.bumptech.glide.Glide;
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
 * Binds through ListAdapter's getItem, but the long-press actions work on the separately held
 * items list and on the position captured when the card was bound.
 */
public class VodSeriesListAdapter4 extends ListAdapter<VodModel, VodSeriesListAdapter4.VodItemViewHolder> {

    /**
     * Scale restored on the card that loses focus; FOCUS_SCALE draws the focused card 16 percent
     * larger in both directions.
     */
    public static final float DEFAULT_SCALE = 1.0F;
    public static final String TAG = "VodSeriesListAdapter";
    public static final float FOCUS_SCALE = 1.16F;

    public Context context;
    public LayoutInflater inflater;
    /**
     * List given to the constructor, separate from the list ListAdapter binds from.
     * removeFromRecent removes entries from it, and the info action passes it along with the
     * tapped position.
     */
    public List<BaseModel> items;
    public Drawable posterImage;

    /**
     * Only one popup is kept; showPopupMenu dismisses the previous one before building a new one.
     */
    public PopupWindow popupWindow;
    public View covertView;
    /**
     * Shared by every holder, so the next focus event can undo the scale and selected state of
     * whichever card was enlarged last.
     */
    public View focusedView;
    public TextView lastFocusedText = null;

    public OnItemActionListener listener;

    public String streamType = "";       //series movie
    /**
     * Written by updateFavourite's background work, read by favouriteCallback.getRequest when the
     * sync request is built, and cleared by resetState.
     */
    public String streamId = "";
    public String seriesId = "";
    public String connectionId = "";
    public ConnectionInfoModel connectionInfo;

    /**
     * Read once, when the adapter is constructed.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();

    public ViewPropertyTransition.Animator fadeInListener;
    public RequestOptions requestOptions;

    /**
     * isMovie chooses whether movieFavourite or seriesFavourite decides the reqtype parameter of
     * the sync request.
     */
    public boolean isMovie = false, movieFavourite = false, seriesFavourite = false;
    public ResponseCallback favouriteCallback;
    public final int viewTypeVod = 1;
    public final int viewTypeSeries = 2;

    /**
     * VodModel.DIFF_CALLBACK is what ListAdapter uses to compare old and new items when a list is
     * submitted.
     */
    public VodSeriesListAdapter4(Context mContext, List<BaseModel> mList,
                                 OnItemActionListener listener, ConnectionInfoModel connectionInfoModel, Drawable poster_image) {
        super(VodModel.DIFF_CALLBACK);
        this.context = mContext;
        this.items = mList;
        this.listener = listener;
        this.inflater = LayoutInflater.from(mContext);
        this.connectionInfo = connectionInfoModel;
        this.posterImage = poster_image;

        // Fades a view from fully transparent to opaque over 500 ms, starting from alpha 0
        // whatever alpha the view had before.
        fadeInListener = new ViewPropertyTransition.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0);
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                animator.setDuration(500);
                animator.start();
            }
        };

        // DiskCacheStrategy.ALL keeps both the source and the transformed images on disk. Because
        // the memory cache is skipped, each bind decodes from the disk cache or the network.
        // ARGB_8888 decodes at four bytes per pixel for full colour.
        requestOptions = new RequestOptions().
                diskCacheStrategy(DiskCacheStrategy.ALL).
                skipMemoryCache(true).format(DecodeFormat.PREFER_ARGB_8888).clone();

        if (poster_image == null) {
            Log.e(TAG, "onBindViewHolder:poster_image is null ");
            mContext.getResources().getDrawable(com.moon.tools.player.R.drawable.cover_vod);
        } else {
            Log.e(TAG, "onBindViewHolder:poster_image is not null ");
        }


        // onSuccess and onFailure both call resetState, so the next favourite change starts from
        // cleared fields whatever the server answered.
        favouriteCallback = new ResponseCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: called");
                resetState();
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                Log.e(TAG, "onError: called");
                resetState();
            }

            @Override
            public void onStream(@Nullable InputStream inputStream) {

            }

            @Override
            public void onResponse(String result) {

            }

            @Override
            @SuppressLint("StaticFieldLeak")
            public RequestPayload getRequest() {
                // The form carries the connection credentials plus the shared fields. stream_id is
                // always prefixed with "favorite_", and series_id gets the prefix only when it is
                // non-empty. reqtype is "add" when the relevant flag is true; for example isMovie
                // true with movieFavourite false sends "del".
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
                        .addParam("reqtype", isMovie ? (!movieFavourite ? "del" : "add") : (!seriesFavourite ? "del" : "add"))
                        .build();
            }

            @Override
            public HashMap<String, String> getHeaders() {
                // No extra headers are sent with the sync request.
                return null;
            }
        };


    }

    @Override
    @NonNull
    public VodItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the root view layout params
        // generated by the parent, which sizeItemView then changes; without a parent
        // getLayoutParams could be null.
        View rootView = inflater.inflate(com.moon.tools.player.R.layout.cardview_vod_item, parent,
                false);

        // 50 dp is taken off the screen width before it is split across the span count from
        // MovieSeriesListFragment.
        sizeItemView(rootView, MovieSeriesListFragment.spanCount, 50);


        return new VodItemViewHolder(rootView);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView only reuses a holder for the
        // same position.
        return position;

    }


    /**
     * Example: if the screen is 1920 px and the margin converts to 100 px, availableWidth is 1820.
     * With spanCount 7 that gives widthPerCard 260 and a height of 231 * 260 / 154 = 390.
     * Multiplying before dividing keeps the integer result exact here. A spanCount of 0 would
     * throw ArithmeticException.
     */
    public void sizeItemView(View rootView, int spanCount, int marginsDp) {

        int availableWidth = UtilMethods.getScreenWidth(context) - UtilMethods.dpToPx(marginsDp);
        int widthPerCard = availableWidth / spanCount;

        int posterRatioWidth = 154;
        int posterRatioHeight = 231;

        // The params object is changed in place and not set again; this works because the view has
        // not been laid out yet when onCreateViewHolder calls this.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = widthPerCard;

        layoutParams.height = posterRatioHeight * widthPerCard / posterRatioWidth;

    }

    /**
     * The external player list is read from the database off the main thread, and the popup is
     * built in onPostExecute on the main thread with the list the background step stored.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadPlayersAndShowMenu(View longPressedView, VodItemViewHolder holder, BaseModel
            model, int position) {
        new BackgroundTask<Void, Void>() {

            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showPopupMenu(longPressedView, externalPlayers, holder, model, position);
            }

            @Override
            public Void doInBackground(Void... voids) {
                externalPlayers = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        }.execute();
    }


    /**
     * The menu labels are plain strings, and the click handler later matches them back by text to
     * choose an action, so the order and content of menuItems decide what each row does.
     */
    public final void showPopupMenu(View longPressedView, List<ExternalPlayerModel> mExternalList,
                                    VodItemViewHolder holder, BaseModel model, int position) {
        // Dismissing first means a second long press never leaves two popups on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(com.moon.tools.player.R.layout.layout_popup, null);

        RecyclerView popupRecyclerView = popupView.findViewById(com.moon.tools.player.R.id.recycler_popup);
        popupRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The popup has a fixed width taken from a dimension resource and wraps its content in
        // height. The last argument makes it focusable, so it takes key and touch input while
        // shown.
        popupWindow = new PopupWindow(popupView, (int) context.getResources().getDimension
                (com.moon.tools.player.R.dimen.popup_dialog_width), ViewGroup
                .LayoutParams.WRAP_CONTENT, true);

        List<String> menuItems = new ArrayList<>();

        // Movies get play, info, a favourite toggle, optional cast and optional remove-from-recent
        // entries. Series get info and the favourite toggle. Episodes get play and optional cast.
        if (model instanceof VodModel) {

            menuItems.add(context.getString(com.moon.tools.player.R.string.longpressed_popup_play));
            menuItems.add(context.getString(com.moon.tools.player.R.string.ongpressed_popup_movie_info));

            if (((VodModel) model).isFavourite()) {
                menuItems.add(context.getString(com.moon.tools.player.R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(com.moon.tools.player.R.string.str_add_to_favourite));
            }


            // The cast entry is offered only while CastManager.instance exists.
            if (CastManager.instance != null) {
                menuItems.add(context.getString(com.moon.tools.player.R.string.longpressed_popup_play_with_cast));
            }

            // Remove-from-recent appears only when the hosting activity is showing the universal
            // history list.
            if (context instanceof UniversalSearchHistoryLiveActivity) {
                if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {

                    menuItems.add(context.getString(com.moon.tools.player.R.string.longpressed_popup_remove_from_recent));

                }
            }

        } else if (model instanceof SeriesModel) {

            menuItems.add(context.getString(com.moon.tools.player.R.string.ongpressed_popup_series_info));

            if (((SeriesModel) model).isFavourite()) {
                menuItems.add(context.getString(com.moon.tools.player.R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(com.moon.tools.player.R.string.str_add_to_favourite));
            }

            if (context instanceof UniversalSearchHistoryLiveActivity) {
                if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                    menuItems.add(context.getString(com.moon.tools.player.R.string.longpressed_popup_remove_from_recent));
                }
            }

        } else if (model instanceof SeriesInfoModel.Episodes) {

            menuItems.add(context.getString(com.moon.tools.player.R.string.longpressed_popup_play));
            if (CastManager.instance != null) {
                menuItems.add(context.getString(com.moon.tools.player.R.string.longpressed_popup_play_with_cast));
            }
        }


        // Each external player is listed by its package name, skipping the one that matches the
        // default player, because Play already opens that one. Series models have no play entries,
        // so none are listed for them.
        if ((model instanceof VodModel || model instanceof SeriesInfoModel.Episodes) && mExternalList != null) {

            String strPlayer = "";

            if (model instanceof VodModel) {
                strPlayer = MyApplication.getInstance().getPrefManager().getDefaultVodPlayer();
            } else if (model instanceof SeriesInfoModel.Episodes) {
                strPlayer = MyApplication.getInstance().getPrefManager().getDefaultSeriesPlayer();

            }

            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel externalModel = mExternalList.get(i);

                if (strPlayer.equals(externalModel.getPlayer_package_name())) {
                    continue;
                } else {
                    menuItems.add(externalModel.getPlayer_package_name());
                }

            }
        }

        // The close label is always added last, whatever the model type.
        menuItems.add(context.getString(com.moon.tools.player.R.string.popup_close));
        PopupListAdapter listAdapter = new PopupListAdapter(context, menuItems, new
                PopupListAdapter.ItemBinder() {
                    @Override
                    public void onBindItem(PopupListAdapter.PopupViewHolder popupHolder, int popupPosition) {
                        // The label at popupPosition is compared with each known string in turn;
                        // the first match wins.
                        String strItem = menuItems.get(popupPosition);
                        // The default player is looked up again here, the same way as when the
                        // menu was built. It stays empty for series models, which have no play
                        // action.
                        String strPlayer = "";

                        if (model instanceof VodModel) {
                            strPlayer = MyApplication.getInstance().getPrefManager().getDefaultVodPlayer();
                        } else if (model instanceof SeriesInfoModel.Episodes) {
                            strPlayer = MyApplication.getInstance().getPrefManager().getDefaultSeriesPlayer();
                        }

                        // Play uses the default player preference and the connection of whichever
                        // of the two supported host activities owns the context; any other host
                        // does nothing.
                        if (strItem.equals(context.getString(com.moon.tools.player.R.string.longpressed_popup_play))) {

                            if (context instanceof MovieSeriesActivity) {

                                DateFormats.play(context, ((MovieSeriesActivity) context).connectionInfo, model, strPlayer, null, false);

                            } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                                DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, strPlayer, null, false);

                            }


                        } else if (strItem.equals(context.getString(com.moon.tools.player.R.string.dialog_start_recording))) {

                            // nothing to do for recording

                        } else if (strItem.equals(context.getString(com.moon.tools.player.R.string.ongpressed_popup_movie_info)) || strItem.equals(context.getString(com.moon.tools.player.R.string.ongpressed_popup_series_info))) {

                            // Info passes the adapter's own items list and the position captured
                            // when the card was bound.
                            if (context instanceof MovieSeriesActivity) {
                                new MovieSeriesListFragment().showList(context, ((MovieSeriesActivity) context).connectionInfo, items, position, strPlayer);
                            } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                                new MovieSeriesListFragment().showList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, position, strPlayer);
                            }

                        } else if (strItem.equals(context.getString(com.moon.tools.player.R.string.str_remove_from_favourite))) {

                            // updateFavourite treats any action other than "add", compared without
                            // regard to case, as a removal.
                            updateFavourite("remove", model, holder, position);

                        } else if (strItem.equals(context.getString(com.moon.tools.player.R.string.str_add_to_favourite))) {

                            updateFavourite("add", model, holder, position);

                        } else if (strItem.equals(PopupActions.CLOSE) || strItem.contains(".")) {

                            // External player labels are package names, which contain dots; the
                            // label itself is passed as the player to use.
                            if (context instanceof MovieSeriesActivity) {

                                DateFormats.play(context, ((MovieSeriesActivity) context).connectionInfo, model, strItem, null, false);

                            } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                                DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, strItem, null, false);
                            }

                        } else if (strItem.equals(context.getString(com.moon.tools.player.R.string.longpressed_popup_play_with_cast))) {

                            if (context instanceof MovieSeriesActivity) {

                                DateFormats.playWithCast(context, ((MovieSeriesActivity) context).connectionInfo, model);
                            } else if (context instanceof UniversalSearchHistoryLiveActivity) {

                                DateFormats.playWithCast(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model);
                            }


                        } else if (strItem.equals(context.getString(com.moon.tools.player.R.string.longpressed_popup_remove_from_recent))) {

                            // Deletes the recent entry in the background, then removes the row
                            // from items.
                            removeFromRecent(model, position);
                        }

                        // The popup is dismissed after every tap, including labels that match no
                        // branch.
                        popupWindow.dismiss();
                    }
                });
        popupRecyclerView.setAdapter(listAdapter);


        // showAsDropDown positions the popup from the anchor's bottom-left corner. Shifting it
        // right by half the width and up by half the height puts it at the card's centre. For a
        // 260 by 390 card the offsets are +130 and -195.
        if (popupWindow != null && longPressedView != null) {

            int width = longPressedView.getWidth() / 2;
            int height = -longPressedView.getHeight() / 2;
            popupWindow.showAsDropDown(longPressedView, width, height);
        }

    }

    /**
     * The database delete runs off the main thread. Afterwards the entry at the captured position
     * is removed from items and the whole list is redrawn.
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(BaseModel model, int position) {

        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {

                // For any model other than a movie or a series, removeRecent is called with
                // connection id 0 and empty strings.
                long connection_id = 0;
                String stream_id = "", stream_type = "";

                if (model instanceof VodModel) {

                    connection_id = ((VodModel) model).getConnection_id();
                    stream_id = ((VodModel) model).getStream_id();
                    stream_type = "movie";

                } else if (model instanceof SeriesModel) {

                    connection_id = ((SeriesModel) model).getConnection_id();
                    stream_id = ((SeriesModel) model).getSeries_id();
                    stream_type = "series";

                }
                // The stream type string, "movie" or "series", tells removeRecent which kind of
                // recent entry the id belongs to.
                AppDatabase.getInstance(context).removeRecent(connection_id, stream_id, stream_type);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // position is the one captured when the card was bound, so it must still match the
                // same entry in items when this runs.
                items.remove(position);
                notifyDataSetChanged();
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(String action, BaseModel model, VodItemViewHolder holder, int position) {
        Log.e(TAG, "favouriteTask: action" + action);

        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {

                // These shared fields are written here and only read later, when favouriteCallback
                // builds the request after onPostExecute starts syncCloudFavourites.
                if (model instanceof VodModel) {
                    isMovie = true;
                    VodModel movie = ((VodModel) model);
                    streamId = movie.getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(movie.getConnection_id());
                    // Only "add", compared without regard to case, sets the favourite; every other
                    // action string clears it.
                    if (action.equalsIgnoreCase("add")) {
                        movieFavourite = true;
                        AppDatabase.getInstance(context).setVodFavourite(movie.getConnection_id(), movie.getStream_id(), true);
                        movie.setFavourite(true);
                    } else {
                        movieFavourite = false;
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).setVodFavourite(movie.getConnection_id(), movie.getStream_id(), false);
                        movie.setFavourite(false);
                    }

                } else if (model instanceof SeriesModel) {
                    isMovie = false;
                    SeriesModel series = ((SeriesModel) model);
                    streamType = "series";
                    // streamId is not set for series, so it keeps whatever value it had before;
                    // resetState clears it after each sync attempt.
                    seriesId = series.getSeries_id();
                    connectionId = String.valueOf(series.getConnection_id());

                    if (action.equalsIgnoreCase("add")) {
                        seriesFavourite = true;
                        AppDatabase.getInstance(context).setSeriesFavourite(series.getConnection_id(), series.getSeries_id(), true);
                        series.setFavourite(true);
                    } else {
                        seriesFavourite = false;
                        AppDatabase.getInstance(context).setSeriesFavourite(series.getConnection_id(), series.getSeries_id(), false);
                        series.setFavourite(false);
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The icon on the holder captured at bind time is updated directly, without
                // rebinding the row.
                if (action.equalsIgnoreCase("add")) {
                    holder.favouriteImage.setVisibility(View.VISIBLE);
                } else {
                    holder.favouriteImage.setVisibility(View.GONE);
                }

                // The listener gets the bound position so it can refresh that entry.
                if (listener != null) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    listener.onFavouriteChanged(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }

                // The check runs after the background task has set streamType for this item; the
                // sync request reads the shared fields when it is built.
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true")
                        && connectionInfo != null && !streamType.equals("")) {
                    // Cloud sync needs the remote setting to be exactly "true", a connection, and
                    // a stream type set by the background step. An episode leaves streamType
                    // empty, so nothing is sent for it.
                    syncCloudFavourites();
                } else {
                    Log.e(TAG, "favouriteTask: error");
                }
            }
        }.execute();

    }

    /**
     * The request uses the URL from remote config and favouriteCallback, which builds the form
     * from the shared fields at that moment.
     */
    public final void syncCloudFavourites() {

        String urlForFav = remoteConfig.getCloud_recent_fav_url();

        new HttpRequestTask(context, 11111, urlForFav, null,
                favouriteCallback).execute();


    }

    /**
     * Returns every field read by getRequest() to its start value: empty strings and false
     * flags.
     */
    public final void resetState() {
        isMovie = false;
        movieFavourite = false;
        seriesFavourite = false;
        streamType = "";
        streamId = "";
        connectionId = "";
        seriesId = "";

    }


    @Override
    public void onBindViewHolder(@NonNull final VodItemViewHolder holder, final int position) {

        // Reads from ListAdapter's current list, not from the items field.
        BaseModel item = getItem(position);

        if (holder instanceof VodItemViewHolder) {
            Log.e(TAG, "onBindViewHolder: called VodItemViewHolder");
            // Defaults stay empty or false for any model type not handled below, so such cards
            // show blank text and no icons.
            String title = "", description = "", imgUrl = "";
            boolean isFavourite = false, isLocked = false;

            if (item instanceof VodModel) {

                Log.e(TAG, "onBindViewHolder: called VodModel");

                title = ((VodModel) item).getName();
                description = ((VodModel) item).getCategory_name();
                imgUrl = ((VodModel) item).getStream_icon();
                isFavourite = ((VodModel) item).isFavourite();
                isLocked = ((VodModel) item).isParental_control();
                // Posters are stretched to fill the poster-ratio card; episode stills further down
                // use CENTER_CROP, which keeps their proportions and trims the overflow.
                holder.mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);

            } else if (item instanceof SeriesModel) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel ");

                title = ((SeriesModel) item).getName();
                description = ((SeriesModel) item).getCategory_name();
                imgUrl = ((SeriesModel) item).getStream_icon();
                isFavourite = ((SeriesModel) item).isFavourite();
                isLocked = ((SeriesModel) item).isParental_control();
                holder.mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);

            } else if (item instanceof SeriesInfoModel.Episodes) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel Episodes");

                title = ((SeriesInfoModel.Episodes) item).getTitle();
                description = "Season " + ((SeriesInfoModel.Episodes) item).getSeason();
                imgUrl = ((SeriesInfoModel.Episodes) item).getMovie_image();
                holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The watched overlay is set only for episodes.
                holder.watchedFrame.setVisibility(((SeriesInfoModel.Episodes) item).isWatched() ? View.VISIBLE : View.GONE);

            } else {
                Log.e(TAG, "onBindViewHolder: called else ");
            }

            holder.titleText.setText(title);
            holder.descriptionText.setText(description);
            if (isFavourite) {
                holder.favouriteImage.setVisibility(View.VISIBLE);
            } else {
                holder.favouriteImage.setVisibility(View.GONE);
            }

            if (isLocked) {
                holder.lockImage.setVisibility(View.VISIBLE);
            } else {
                holder.lockImage.setVisibility(View.GONE);
            }
            Log.e(TAG, "onBindViewHolder: hieght---------------" + holder.itemView.getLayoutParams().height);
            Log.e(TAG, "onBindViewHolder: width---------------" + holder.itemView.getLayoutParams().width);

            // With no image URL no Glide request is made, so the image view keeps whatever it was
            // showing before.
            if (imgUrl != null && !imgUrl.isEmpty()) {
                Glide.with(context).
                        load(imgUrl).
                        apply(requestOptions).
                        into(holder.mediaImage);
            }

            // The click passes the holder, the item and the position captured at this bind to the
            // listener; nothing happens when no listener was given.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    UtilMethods.logDebug("click123_", "click123");

                    if (listener != null) {
                        listener.onItemClick(holder, item, position);
                    }
                }

            });

            // Returning true consumes the long press, so no normal click follows it.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    loadPlayersAndShowMenu(view, holder, item, position);

                    return true;
                }
            });

            // Every focus change first resets the previously enlarged card. A card that gains
            // focus then becomes the shared focused view; a card that loses focus stays at default
            // scale.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (lastFocusedText != null) {
                        lastFocusedText.setSelected(false);
                    }

                    if (focusedView != null) {
                        focusedView.setScaleX(DEFAULT_SCALE);
                        focusedView.setScaleY(DEFAULT_SCALE);
                        focusedView.setSelected(false);
                    }
                    if (hasFocus) {

                        // Selecting the title text lets a marquee-style TextView scroll while the
                        // card is focused; the next focus change clears it through
                        // lastFocusedText.
                        lastFocusedText = holder.titleText;
                        lastFocusedText.setSelected(true);
                        focusedView = holder.itemView;
                        focusedView.setScaleX(FOCUS_SCALE);
                        focusedView.setScaleY(FOCUS_SCALE);
                        focusedView.setSelected(true);
                    }
                }
            });

        }

    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so an id changes whenever entries shift.
        return position;
    }

    /**
     * Inner, not static, so it can reach the adapter's context; each holder looks up its views
     * once, when it is created.
     */
    public class VodItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText, descriptionText;
        public final ImageView favouriteImage, lockImage;
        public final LinearLayout bottomLayout;
        public final ImageView mediaImage;
        public final FrameLayout vodFrame, watchedFrame;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodItemViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(com.moon.tools.player.R.id.text_name);
            descriptionText = itemView.findViewById(com.moon.tools.player.R.id.text_description);
            bottomLayout = itemView.findViewById(com.moon.tools.player.R.id.linear_bottom);
            mediaImage = itemView.findViewById(com.moon.tools.player.R.id.media_image);

            vodFrame = itemView.findViewById(com.moon.tools.player.R.id.frame_vod);
            favouriteImage = itemView.findViewById(com.moon.tools.player.R.id.img_favourite);
            lockImage = itemView.findViewById(com.moon.tools.player.R.id.img_lock);
            watchedFrame = itemView.findViewById(com.moon.tools.player.R.id.flwatched);
            // DateFormats.init runs each time a holder is created, with the adapter's context.
            DateFormats.init(context);

        }

    }

    /**
     * Callbacks to the host. onItemClick fires on a tap. onFavouriteChanged fires on the main
     * thread after a favourite update has been written and the icon changed.
     */
    public interface OnItemActionListener {

        void onItemClick(RecyclerView.ViewHolder holder, BaseModel model, int position);

        void onFavouriteChanged(int position);

    }

}
