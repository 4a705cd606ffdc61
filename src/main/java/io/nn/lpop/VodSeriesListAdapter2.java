/*
 * Turns a mixed list of movies, series and episodes into poster cards for a RecyclerView, showing
 * name, category or season, favourite and lock badges, and an image loaded through Glide. A tap
 * passes the item to OnItemActionListener. A long press reads the external players from
 * AppDatabase, then showLongPressPopup builds an option list whose choice plays the item, shows
 * its info, toggles it as a favourite or removes it from recent. updateFavourite writes the
 * database and fills the shared favourite fields, and only then calls sendCloudFavourite;
 * apiCallback.getRequest reads those fields, and its onSuccess or onFailure clears them. filter
 * and updateItems keep items as the shown list and allItems as the full copy that filtering
 * rebuilds from.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.moon.tools.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.DashboardFifteenFragment;
import com.ixsalin.iptv.android.fragments.DashboardFourteenFragment;
import com.ixsalin.iptv.android.fragments.DashboardSixTeenFragment;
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

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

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

public class VodSeriesListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "VodSeriesListAdapter";
    /**
     * FOCUS_SCALE enlarges the focused card by 10 percent, and NORMAL_SCALE puts a card back to
     * its layout size when focus moves away.
     */
    public static final float FOCUS_SCALE = 1.1f;
    public static final float NORMAL_SCALE = 1.0f;
    public boolean isEpisode;
    public View layoutView;
    /**
     * These two values equal case labels 1 and 2 in sortList's comparator. Cases 3 and 4 (name A-Z
     * and name Z-A) have no named field.
     */
    public final int numberSortMode = 1;
    public final int dateSortMode = 2;
    public Context context;
    /**
     * items is the list that is counted and bound. Both the constructor and updateItems store the
     * caller's list object itself, so the clear and add calls in filter change the caller's list
     * as well.
     */
    public List<BaseModel> items;
    public List<BaseModel> allItems;
    public OnItemActionListener itemListener;

    public LayoutInflater inflater;
    public PopupWindow popupWindow;
    public ConnectionInfoModel connectionInfo;
    public Drawable placeholderDrawable;
    /**
     * focusedView and selectedTextView are shared by all cards. The focus listener resets
     * whichever card they point to before it marks a new one, so at most one card is enlarged and
     * selected at a time.
     */
    public View focusedView;
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * Chooses which flag sets "reqtype" in getRequest. When true, vodFavouriteAdd decides add or
     * del. When false, seriesFavouriteAdd decides.
     */
    public boolean isMovie = false;
    public boolean vodFavouriteAdd = false;
    public boolean seriesFavouriteAdd = false;
    public String streamType = "";
    public String streamId = "";
    public String seriesId = "";
    public String connectionId = "";
    public String episodePosterImage = "";
    public TextView selectedTextView = null;
    public boolean isFirstBind = true;
    public View parentView;
    /**
     * Starts as date order. sortList overwrites it from preferences whenever the list begins with
     * a movie or a series, and the last value stays for later comparisons.
     */
    public int sortMode = dateSortMode;
    /**
     * sendCloudFavourite hands this callback to HttpRequestTask. Only onSuccess, onFailure and
     * getRequest do any work. Both outcomes call resetFlags, so the next favourite toggle starts
     * from empty ids and false flags.
     */
    public ResponseCallback apiCallback = new ResponseCallback() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onResponse(String result) {

        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            resetFlags();
        }

        @Override
        public void onFailure(String message, int code) {
            Log.e(TAG, "onError: called");
            resetFlags();
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestPayload getRequest() {
            // The form combines the connection credentials with the favourite fields. stream_id
            // always gets the "favorite_" prefix, even when streamId is empty for a series.
            // series_id stays empty unless a series set it. Example: removing a movie with stream
            // id 42 sends stream_type "movie", stream_id "favorite_42", series_id "" and reqtype
            // "del", because isMovie is true and vodFavouriteAdd is false.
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
                    .addParam("reqtype", isMovie ? !vodFavouriteAdd ? "del" : "add" : !seriesFavouriteAdd ? "del" : "add")
                    .build();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // No extra headers are supplied for the favourite request.
            return null;
        }
    };

    /**
     * layoutView is the container whose width and measured height size every card in setCardSize.
     * The poster drawable, episode flag and episode poster string are stored as given.
     */
    public VodSeriesListAdapter2(Context mContext, List<BaseModel> mList, VodSeriesListAdapter2.OnItemActionListener listener, ConnectionInfoModel connectionInfoModel, Drawable poster_image, boolean isepisode, String episodeposterimage, View llvod) {
        this.context = mContext;
        this.items = mList;
        // This copy lets filter clear items and still rebuild from the full set.
        this.allItems = new ArrayList<>(mList);
        this.itemListener = listener;
        this.inflater = LayoutInflater.from(context);
        this.connectionInfo = connectionInfoModel;
        this.placeholderDrawable = poster_image;
        this.isEpisode = isepisode;
        this.episodePosterImage = episodeposterimage;
        this.layoutView = llvod;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // This position is captured by the click, long-press and popup handlers. They act on the
        // index the card had when it was bound.
        final BaseModel model = items.get(position);
        Drawable result = null;

        if (holder instanceof VodSeriesListAdapter2.VodViewHolder) {
            VodSeriesListAdapter2.VodViewHolder vodHolder = (VodSeriesListAdapter2.VodViewHolder) holder;

            String name = "";
            String description = "";
            String image = "";

            boolean isFavourite = false;
            boolean isLocked = false;

            // Movies and series hide the bottom view and stretch the poster with FIT_XY. Episodes
            // show the bottom view, crop the image, and show the watched frame only when isWatched
            // is true. Episodes never set isFavourite or isLocked, so both badges stay hidden for
            // them.
            if (model instanceof VodModel) {
                vodHolder.bottomView.setVisibility(View.GONE);
                VodModel item = (VodModel) model;
                name = item.getName();
                description = item.getCategory_name();
                image = item.getStream_icon();
                isFavourite = item.isFavourite();
                isLocked = item.isParental_control();
                vodHolder.mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);

            } else if (model instanceof SeriesModel) {
                vodHolder.bottomView.setVisibility(View.GONE);
                SeriesModel item = (SeriesModel) model;
                name = item.getName();
                description = item.getCategory_name();
                image = item.getStream_icon();
                isFavourite = item.isFavourite();
                isLocked = item.isParental_control();
                vodHolder.mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);

            } else if (model instanceof SeriesInfoModel.Episodes) {
                vodHolder.bottomView.setVisibility(View.VISIBLE);
                SeriesInfoModel.Episodes item = (SeriesInfoModel.Episodes) model;
                name = item.getTitle();
                description = "Season " + item.getSeason();
                image = item.getMovie_image();
                vodHolder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                vodHolder.watchedFrame.setVisibility(item.isWatched() ? View.VISIBLE : View.GONE);
            }
            // A SeriesInfoModel.Seasons item matches none of the branches above, so it binds with
            // an empty name and description and with both badges hidden.
            vodHolder.nameText.setText(name);
            vodHolder.descriptionText.setText(description);
            if (isFavourite) {
                vodHolder.favouriteImage.setVisibility(View.VISIBLE);
            } else {
                vodHolder.favouriteImage.setVisibility(View.GONE);
            }
            if (isLocked) {
                vodHolder.lockImage.setVisibility(View.VISIBLE);
            } else {
                vodHolder.lockImage.setVisibility(View.GONE);
            }
            // Clearing the old drawable first keeps a previous poster from showing while Glide
            // loads. The direct setImageDrawable calls below replace it at once.
            vodHolder.mediaImage.setImageDrawable(null);

            // For episodes and seasons, a non-empty image is not loaded itself. The card shows the
            // static MovieSeriesDetailFragment.posterUrl, or the cover drawable when posterUrl is
            // null or empty. A null image also takes this path, because only an empty string
            // selects the plain cover.
            if (model instanceof SeriesInfoModel.Episodes || model instanceof SeriesInfoModel.Seasons) {

                if (image != null && image.isEmpty()) {
                    result = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    vodHolder.mediaImage.setImageDrawable(result);
                } else {
                    if (MovieSeriesDetailFragment.posterUrl != null && !MovieSeriesDetailFragment.posterUrl.isEmpty()) {
                        Glide.with(context)
                                .load(MovieSeriesDetailFragment.posterUrl)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .placeholder(R.drawable.cover_vod)
                                .error(R.drawable.cover_vod)
                                .into(vodHolder.mediaImage);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.cover_vod)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .placeholder(R.drawable.cover_vod)
                                .error(R.drawable.cover_vod)
                                .into(vodHolder.mediaImage);
                    }

                    // Dims the card to 80 percent opacity, and only on this path. Nothing here
                    // restores full opacity, so this relies on each position keeping its own
                    // holder.
                    vodHolder.mediaImage.setAlpha(0.8f);
                }
            } else {

                // For movies and series: an empty string shows the cover drawable directly, and
                // null loads the cover through Glide with rounded corners of radius 20. Any other
                // value is loaded as a URL, with the cover used as placeholder and error image.
                if (image != null && image.isEmpty()) {
                    result = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    vodHolder.mediaImage.setImageDrawable(result);
                } else {
                    if (image != null) {
                        Glide.with(context)
                                .load(image)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .placeholder(R.drawable.cover_vod)
                                .error(R.drawable.cover_vod)
                                .into(vodHolder.mediaImage);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.cover_vod)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .placeholder(R.drawable.cover_vod)
                                .error(R.drawable.cover_vod)
                                .into(vodHolder.mediaImage);
                    }
                }
            }

            // The tap hands over the holder, the model and the position from bind time. When no
            // listener was passed in, the tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilMethods.logDebug("click123_","click123");
                    if (itemListener != null) {
                        itemListener.onItemClick(holder, model, position);
                    }
                }
            });

            // Returning true marks the long press as consumed, so Android does not also deliver a
            // click for it.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    loadExternalPlayersAndShowPopup(view, vodHolder, model, position);
                    return true;
                }
            });

            // This listener runs when a card gains focus and when it loses it. In both cases the
            // previous focusedView is shrunk and deselected before anything else, and only a card
            // that gains focus is enlarged and selected.
            holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (selectedTextView != null) {
                    selectedTextView.setSelected(false);
                }

                // Reset the previously focused card
                if (focusedView != null) {
                    focusedView.setScaleX(NORMAL_SCALE);
                    focusedView.setScaleY(NORMAL_SCALE);
                    focusedView.setSelected(false);
                }

                if (hasFocus) {
                    selectedTextView = vodHolder.nameText;  // Update the current TextView reference
                    selectedTextView.setSelected(true);

                    focusedView = vodHolder.itemView;
                    focusedView.setScaleX(FOCUS_SCALE);
                    focusedView.setScaleY(FOCUS_SCALE);
                    focusedView.setSelected(true);
                }
            });
            // Sets the cover drawable again for a movie or series whose image string was empty.
            // result is non-null only on the empty-image paths.
            if (result != null && !(model instanceof SeriesInfoModel.Episodes || model instanceof SeriesInfoModel.Seasons)) {
                vodHolder.mediaImage.setImageDrawable(result);
            }
            // isFirstBind turns false the first time position 0 binds, and nothing here sets it
            // back to true.
            if (isFirstBind) {
                if (position == 0) {
                    isFirstBind = false;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false still gives the view layout params, and
        // setCardSize needs those params to write the width and height.
        View view = inflater.inflate(R.layout.cardview_dashboard_vod_item, parent, false);
        // With span 7 the card gets one eighth of the container width, after the 10 dp edge space
        // is taken off.
        setCardSize(view, 7, 10);
        return new VodViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a pooled holder could only be reused for the same
        // index. Together with setIsRecyclable(false) in VodViewHolder, each card keeps its own
        // listeners, alpha and image state.
        return position;
    }

    /**
     * Replaces the displayed list and the allItems snapshot that a later filter rebuilds from.
     */
    public void updateItems(List<BaseModel> mList) {
        this.items = mList;
        this.allItems = new ArrayList<>(mList);
        // Rebinds every card. Because view types follow positions, cards at new positions get
        // freshly created holders.
        notifyDataSetChanged();
    }


    public interface OnItemActionListener {
        void onItemAction(int position);

        void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position);

        void onFavouriteRemoved(int position);

    }

    /**
     * An empty or null query restores all items in the sort order from preferences. Any other
     * query keeps, in allItems order, the items whose movie or series name, or episode title,
     * contains it ignoring case. Example: "TRAIN" keeps "Night Train" and drops "Harbour". Seasons
     * never match, because no name is read for them.
     */
    public void filter(String text) {
        // Clearing items does not empty allItems because allItems is a copy made in the
        // constructor or updateItems.
        items.clear();
        if (text == null || text.isEmpty()) {
            // sortList sorts allItems in place, so later filtered results, which walk allItems,
            // also come out in this order.
            sortList(allItems);
            items.addAll(allItems);
        } else {
            String lowerText = text.toLowerCase();
            for (BaseModel item : allItems) {
                String itemName = null;
                if (item instanceof VodModel) {
                    itemName = ((VodModel) item).getName();
                } else if (item instanceof SeriesModel) {
                    itemName = ((SeriesModel) item).getName();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    itemName = ((SeriesInfoModel.Episodes) item).getTitle();
                }

                // Matching is a substring test on the lower-cased name. A null name, for seasons
                // or for models that return one, is skipped.
                if (itemName != null && itemName.toLowerCase().contains(lowerText.toLowerCase())) {
                    items.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Resets every field getRequest reads, back to the "no pending favourite" state.
     */
    public final void resetFlags() {
        isMovie = false;
        vodFavouriteAdd = false;
        seriesFavouriteAdd = false;
        seriesId = "";
        streamId = "";
        streamType = "";
        connectionId = "";
    }

    public final void sendCloudFavourite() {
        // Sends the pending favourite change to the cloud URL taken from remote config. The
        // request comes from apiCallback, so updateFavourite must have filled streamType, the ids
        // and the add flags before this call.
        String apiUrl = remoteConfig.getCloud_recent_fav_url();
        new HttpRequestTask(context, 11111, apiUrl, null, apiCallback).execute();
    }

    public final void showLongPressPopup(View anchorView, List<ExternalPlayerModel> mExternalList, final VodSeriesListAdapter2.VodViewHolder vodHolder, final BaseModel model, final int itemPosition) {
        // Any popup still open is dismissed first, so popupWindow only ever tracks the newest one.
        if (popupWindow != null) popupWindow.dismiss();

        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup, null);

        // Setup RecyclerView
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Create PopupWindow
        int popupWidth = (int) context.getResources().getDimension(R.dimen.popup_dialog_width);
        // The popup is as wide as the popup_dialog_width dimension and as tall as its content.
        // Passing true makes it focusable, so it takes key focus from the card.
        popupWindow = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Populate popup options
        List<String> options = new ArrayList<>();

        // Options depend on the item type. A movie gets Play, Movie info, the favourite toggle,
        // Cast when CastManager.instance exists, and Remove from recent on the universal_history
        // screen. A series gets Series info, the favourite toggle and Remove from recent. An
        // episode gets Play and Cast. Example: a favourite movie with no cast, shown outside
        // history, gets Play, Movie info, Remove from favourite, the external players, then Close.
        if (model instanceof VodModel) {
            options.add(context.getString(R.string.longpressed_popup_play));
            options.add(context.getString(R.string.ongpressed_popup_movie_info));

            boolean isFav = ((VodModel) model).isFavourite();
            options.add(isFav ? context.getString(R.string.str_remove_from_favourite)
                    : context.getString(R.string.str_add_to_favourite));

            if (CastManager.instance != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }

            if (context instanceof UniversalSearchHistoryLiveActivity &&
                    ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                options.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }

        } else if (model instanceof SeriesModel) {
            options.add(context.getString(R.string.ongpressed_popup_series_info));

            boolean isFav = ((SeriesModel) model).isFavourite();
            options.add(isFav ? context.getString(R.string.str_remove_from_favourite)
                    : context.getString(R.string.str_add_to_favourite));

            if (context instanceof UniversalSearchHistoryLiveActivity &&
                    ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                options.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }

        } else if (model instanceof SeriesInfoModel.Episodes) {
            options.add(context.getString(R.string.longpressed_popup_play));

            if (CastManager.instance != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        // Add external players
        if ((model instanceof VodModel || model instanceof SeriesInfoModel.Episodes) && mExternalList != null) {
            String defaultPlayer = model instanceof VodModel
                    ? MyApplication.getInstance().getPrefManager().getDefaultVodPlayer()
                    : model instanceof SeriesInfoModel.Episodes
                    ? MyApplication.getInstance().getPrefManager().getDefaultSeriesPlayer()
                    : "";

            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel player = mExternalList.get(i);
                if (!defaultPlayer.equals(player.getPlayer_package_name())) {
                    options.add(player.getPlayer_package_name());
                }
            }
        }

        options.add(context.getString(R.string.popup_close)); // close option

        // Setup adapter
        PopupListAdapter adapter = new PopupListAdapter(context, options, (holder, position) -> {
            String selected = options.get(position);

            String defaultPlayer = model instanceof VodModel
                    ? MyApplication.getInstance().getPrefManager().getDefaultVodPlayer()
                    : model instanceof SeriesInfoModel.Episodes
                    ? MyApplication.getInstance().getPrefManager().getDefaultSeriesPlayer()
                    : "";

            // In MovieSeriesActivity, a protected item asks for the PIN only when
            // UtilMethods.isPinRequired accepts the activity's pinCode. On the dashboard and
            // search screens, a protected item always asks. Episodes are never treated as
            // protected, because only movie and series flags are read. The MovieSeriesActivity
            // check is a separate if, so the dashboard and search chain below is still tested
            // afterwards.
            if (selected.equals(context.getString(R.string.longpressed_popup_play))) {
                if (context instanceof MovieSeriesActivity) {
                    boolean isProtected = false;
                    if (model instanceof VodModel) {
                        isProtected = ((VodModel) model).isParental_control();
                    } else if (model instanceof SeriesModel) {
                        isProtected = ((SeriesModel) model).isParental_control();
                    }

                    boolean pinEnabled = UtilMethods.isPinRequired(((MovieSeriesActivity) context).pinCode);
                    if (isProtected && pinEnabled) {
                        // Confirming the dialog plays the item with the default player and the
                        // activity's connection. Cancelling does nothing.
                        ParentalPinDialog.show(context, new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                DateFormats.play(context, (((MovieSeriesActivity) context).connectionInfo), model, defaultPlayer, null, false);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
                    } else {
                        DateFormats.play(context, (((MovieSeriesActivity) context).connectionInfo), model, defaultPlayer, null, false);
                    }
                }

                if (context instanceof DashBoardActivity) {
                    boolean isProtected = false;
                    if (model instanceof VodModel) {
                        isProtected = ((VodModel) model).isParental_control();
                    } else if (model instanceof SeriesModel) {
                        isProtected = ((SeriesModel) model).isParental_control();
                    }

                    if (isProtected) {
                        ParentalPinDialog.show(context, new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(Dialog dialog) {

                                DateFormats.play(context, (((DashBoardActivity) context).connectionInfo), model, defaultPlayer, null, false);

                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
                    } else {

                        DateFormats.play(context, (((DashBoardActivity) context).connectionInfo), model, defaultPlayer, null, false);

                    }
                } else if (this.context instanceof UniversalSearchHistoryLiveActivity) {
                    boolean isProtected = false;
                    if (model instanceof VodModel) {
                        isProtected = ((VodModel) model).isParental_control();
                    } else if (model instanceof SeriesModel) {
                        isProtected = ((SeriesModel) model).isParental_control();
                    }

                    if (isProtected) {
                        ParentalPinDialog.show(this.context, new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(Dialog dialog) {

                                DateFormats.play(context, (((UniversalSearchHistoryLiveActivity)context).connectionInfo), model, defaultPlayer, null, false);

                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
                    } else {
                        DateFormats.play(context, (((UniversalSearchHistoryLiveActivity)context).connectionInfo), model, defaultPlayer, null, false);

                    }
                }

            } else if (selected.equals(context.getString(R.string.dialog_start_recording))) {

                // No action for recording

            } else if (selected.equals(context.getString(R.string.ongpressed_popup_movie_info))
                    || selected.equals(context.getString(R.string.ongpressed_popup_series_info))) {

                // Info creates a new fragment instance and calls showList with the whole items
                // list and the long-pressed position. On the dashboard the type of currentFragment
                // decides which fragment is used; a current fragment of any other type shows
                // nothing.
                if (context instanceof MovieSeriesActivity) {
                    new MovieSeriesListFragment().showList(context, ((MovieSeriesActivity) context).connectionInfo, items, itemPosition, defaultPlayer);
                } else if (context instanceof DashBoardActivity) {
                    if (((DashBoardActivity) context).currentFragment instanceof DashboardFifteenFragment) {
                        new DashboardFifteenFragment().showList(context, ((DashBoardActivity) context).connectionInfo, items, itemPosition, defaultPlayer);
                    } else if (((DashBoardActivity) context).currentFragment instanceof DashboardFourteenFragment) {
                        new DashboardFourteenFragment().showList(context, ((DashBoardActivity) context).connectionInfo, items, itemPosition, defaultPlayer);
                    } else if (((DashBoardActivity) context).currentFragment instanceof DashboardSixTeenFragment) {
                        new DashboardSixTeenFragment().showList(context, ((DashBoardActivity) context).connectionInfo, items, itemPosition, defaultPlayer);
                    }
                } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                    new MovieSeriesListFragment().showList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, itemPosition, defaultPlayer);
                }

            } else if (selected.equals(context.getString(R.string.str_remove_from_favourite))) {
                // Removal also reaches the listener's onFavouriteRemoved once updateFavourite
                // finishes.
                updateFavourite("remove", model, vodHolder, itemPosition);

            } else if (selected.equals(context.getString(R.string.str_add_to_favourite))) {
                updateFavourite("add", model, vodHolder, itemPosition);

            } else if (selected.equals(PopupActions.CLOSE) || selected.contains(".")) {
                // External player package names contain dots
                if (context instanceof MovieSeriesActivity) {
                    // The chosen label is a package name, and it is passed to DateFormats.play as
                    // the player in place of the default.
                    DateFormats.play(context, ((MovieSeriesActivity) context).connectionInfo, model, selected, null, false);
                } else if (context instanceof DashBoardActivity) {
                    DateFormats.play(context, ((DashBoardActivity) context).connectionInfo, model, selected, null, false);
                } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                    DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, selected, null, false);
                }

            } else if (selected.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                if (context instanceof MovieSeriesActivity) {
                    // Casting uses the connection held by whichever of the three screens hosts the
                    // adapter. Any other host does nothing.
                    DateFormats.playWithCast(context, ((MovieSeriesActivity) context).connectionInfo, model);
                } else if (context instanceof DashBoardActivity) {
                    DateFormats.playWithCast(context, ((DashBoardActivity) context).connectionInfo, model);
                } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                    DateFormats.playWithCast(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model);
                }

            } else if (selected.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                removeFromRecent(model, itemPosition);
            }

            // Every choice ends here, including one that matched no branch, so the popup always
            // closes after a selection.
            popupWindow.dismiss();
        });

        recyclerView.setAdapter(adapter);

        // Show popup
        if (popupWindow != null && anchorView != null) {
            // The popup starts at the anchor's horizontal centre and overlaps its lower half: x is
            // width/2 and y is -height/2. For a 200 by 300 card it appears 100 px right of and 150
            // px above the card's bottom-left corner.
            popupWindow.showAsDropDown(anchorView, anchorView.getWidth() / 2, -anchorView.getHeight() / 2);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayersAndShowPopup(View itemView, final VodSeriesListAdapter2.VodViewHolder vodHolder, final BaseModel model, final int position) {
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalList;

            @Override
            public Void doInBackground(Void... voids) {
                externalList = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // externalList stays null if the query returns null. showLongPressPopup then
                // leaves out the external player entries.
                showLongPressPopup(itemView, externalList, vodHolder, model, position);
            }
        }.execute();
    }

    public void setCardSize(View view, int spanCount, int spaceEdgeDp) {
        // Width is (container width minus edge space) / (spanCount + 1), using integer division.
        // Example: a 1920 px container with the edge space at 20 px and span 7 gives 1900 / 8 =
        // 237 px. Height copies the container's measured height, so layoutView must already be
        // laid out when holders are created.
        int totalWidth = layoutView.getWidth();
        int spaceEdge = UtilMethods.dpToPx(spaceEdgeDp);
        view.getLayoutParams().width = (totalWidth - spaceEdge) / (spanCount + 1);
        view.getLayoutParams().height = layoutView.getMeasuredHeight(); // Card Height
    }

    /**
     * The mode comes from the movie or the series sort preference, chosen by the type of the first
     * element. A list that starts with any other type returns unsorted. Collections.sort is
     * stable, so pairs the comparator calls equal keep their order. Such pairs include mixed
     * types, an unknown mode, or a date that fails to parse.
     */
    public final void sortList(List<BaseModel> mListCopy) {
        if (mListCopy != null && !mListCopy.isEmpty()) {
            if (mListCopy.get(0) instanceof VodModel) {
                sortMode = MyApplication.getInstance().getPrefManager().getVodSortMode();
            } else if (mListCopy.get(0) instanceof SeriesModel) {
                sortMode = MyApplication.getInstance().getPrefManager().getSeriesSortMode();
            } else {
                return;
            }
        }
        // Any exception thrown while sorting, including one from the comparator, is caught and
        // ignored.
        try {
            Collections.sort(mListCopy, new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel o1, BaseModel o2) {
                    int result = 0;
                    switch (sortMode) {
                        case 1: // Number ascending
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                VodModel vodModel1 = (VodModel) o1;
                                VodModel vodModel2 = (VodModel) o2;
                                // Ascending by number, using the difference cast to int. Example:
                                // nums 3 and 10 give -7, so 3 comes first.
                                result = (int) (vodModel1.getNum() - vodModel2.getNum());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                SeriesModel seriesModel1 = (SeriesModel) o1;
                                SeriesModel seriesModel2 = (SeriesModel) o2;
                                result = (int) (seriesModel1.getNum() - seriesModel2.getNum());
                            }
                            break;
                        // Mode 2 parses dates in the "dd-MMM-yyyy HH:mm:ss" form, newest first. The month name
                        // is parsed in the device locale, and a parse failure leaves result at 0,
                        // so the pair counts as equal.
                        case 2: // Added / last modified date
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                VodModel vodModel1 = (VodModel) o1;
                                final DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                Date date = null;
                                try {
                                    date = dateFormat.parse(UtilMethods.cleanDate(vodModel1.getAdded()));
                                    // o2's date is compared against o1's. If o2 is later, the
                                    // result is positive and o1 sorts after it, which puts the
                                    // newest items first.
                                    result = dateFormat.parse(UtilMethods.cleanDate(((VodModel) o2).getAdded())).compareTo(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                SeriesModel seriesModel1 = (SeriesModel) o1;
                                final DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                Date date = null;
                                try {
                                    date = dateFormat.parse(UtilMethods.cleanDate(seriesModel1.getLast_modified()));
                                    result = dateFormat.parse(UtilMethods.cleanDate(((SeriesModel) o2).getLast_modified())).compareTo(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 3: // Name A-Z
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                VodModel vodModel1 = (VodModel) o1;
                                VodModel vodModel2 = (VodModel) o2;
                                // compareToIgnoreCase orders "apple" before "Banana", although
                                // plain compareTo would put "Banana" first.
                                result = vodModel1.getName().compareToIgnoreCase(vodModel2.getName());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                SeriesModel seriesModel1 = (SeriesModel) o1;
                                SeriesModel seriesModel2 = (SeriesModel) o2;
                                result = seriesModel1.getName().compareToIgnoreCase(seriesModel2.getName());
                            }
                            break;
                        case 4: // Name Z-A
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                VodModel vodModel1 = (VodModel) o1;
                                VodModel vodModel2 = (VodModel) o2;
                                // Z-A swaps the operands instead of negating the result.
                                result = vodModel2.getName().compareToIgnoreCase(vodModel1.getName());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                SeriesModel seriesModel1 = (SeriesModel) o1;
                                SeriesModel seriesModel2 = (SeriesModel) o2;
                                result = seriesModel2.getName().compareToIgnoreCase(seriesModel1.getName());
                            }
                            break;
                    }
                    return result;
                }
            });
        } catch (Exception e) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(String action, BaseModel model, VodSeriesListAdapter2.VodViewHolder vodHolder, int position) {
        Log.e(TAG, "favouriteTask: action" + action);
        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                // These fields are written on the background thread and read later by
                // getRequest.
                if (model instanceof VodModel) {
                    // Example: adding a movie sets isMovie and vodFavouriteAdd to true, so
                    // getRequest later sends reqtype "add" with stream_type "movie".
                    isMovie = true;
                    VodModel item = (VodModel) model;
                    streamId = item.getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(item.getConnection_id());

                    if (action.equalsIgnoreCase("add")) {
                        vodFavouriteAdd = true;
                        AppDatabase.getInstance(context).setVodFavourite(item.getConnection_id(), item.getStream_id(), true);
                        item.setFavourite(true);
                    } else {
                        vodFavouriteAdd = false;
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).setVodFavourite(item.getConnection_id(), item.getStream_id(), false);
                        item.setFavourite(false);
                    }

                } else if (model instanceof SeriesModel) {
                    // For a series only seriesId is set. streamId keeps whatever value it had, so
                    // after resetFlags it is "" and stream_id goes out as "favorite_".
                    isMovie = false;
                    SeriesModel item = (SeriesModel) model;
                    streamType = "series";
                    seriesId = item.getSeries_id();
                    connectionId = String.valueOf(item.getConnection_id());

                    if (action.equalsIgnoreCase("add")) {
                        seriesFavouriteAdd = true;
                        AppDatabase.getInstance(context).setSeriesFavourite(item.getConnection_id(), item.getSeries_id(), true);
                        item.setFavourite(true);
                    } else {
                        seriesFavouriteAdd = false;
                        AppDatabase.getInstance(context).setSeriesFavourite(item.getConnection_id(), item.getSeries_id(), false);
                        item.setFavourite(false);
                    }
                }
                return null;

            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The badge follows the requested action rather than re-reading the database.
                if (action.equalsIgnoreCase("add")) {
                    vodHolder.favouriteImage.setVisibility(View.VISIBLE);
                } else {
                    vodHolder.favouriteImage.setVisibility(View.GONE);
                }

                // Only removals reach the listener. The position is the one from bind time.
                if (itemListener != null && !action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    itemListener.onFavouriteRemoved(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }
                // This event is posted after every toggle, whether add or remove.
                EventBus.getDefault().post(new FavouriteUpdateEvent());

                // The cloud sync needs the config flag "true", a connection, and a non-empty
                // streamType, which the background task has set by now.
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null
                        && remoteConfig.getCloud_recent_fav().equals("true")
                        && connectionInfo != null && !streamType.equals("")) {
                    sendCloudFavourite();
                } else {
                    Log.e(TAG, "favouriteTask: error");
                }
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(BaseModel model, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                long connectionID = 0;
                String streamId = "";
                String type = "";

                if (model instanceof VodModel) {
                    connectionID = ((VodModel) model).getConnection_id();
                    streamId = ((VodModel) model).getStream_id();
                    type = "movie";
                } else if (model instanceof SeriesModel) {
                    connectionID = ((SeriesModel) model).getConnection_id();
                    streamId = ((SeriesModel) model).getSeries_id();
                    type = "series";
                }
                AppDatabase.getInstance(context).removeRecent(connectionID, streamId, type);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Removes the entry at the position captured when the card was bound, then rebinds
                // the whole list.
                items.remove(position);
                notifyDataSetChanged();

                // When the history screen runs out of entries, it starts a new copy of itself with
                // the same connection and media_type "universal_history", then finishes the
                // current one.
                if (items.isEmpty() && context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equalsIgnoreCase("universal_history")) {
                    Intent activityIntent = new Intent(context, UniversalSearchHistoryLiveActivity.class);
                    activityIntent.putExtra("connectionInfoModel", connectionInfo);
                    activityIntent.putExtra("media_type", "universal_history");
                    context.startActivity(activityIntent);
                    ((UniversalSearchHistoryLiveActivity) context).finish();
                }
            }
        }.execute();
    }

    /**
     * Looks up each card's views once, when the holder is created, and binds nothing itself.
     * onBindViewHolder fills the views.
     */
    public class VodViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView descriptionText;
        public final LinearLayout bottomLayout;
        public final ImageView mediaImage;
        public final View frameVod;
        public final ImageView favouriteImage;
        public final ImageView lockImage;
        public final FrameLayout watchedFrame;
        public final View bottomView;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_name);
            descriptionText = itemView.findViewById(R.id.text_description);
            bottomLayout = itemView.findViewById(R.id.linear_bottom);
            mediaImage = itemView.findViewById(R.id.media_image);
            frameVod = itemView.findViewById(R.id.frame_vod);
            favouriteImage = itemView.findViewById(R.id.img_favourite);
            lockImage = itemView.findViewById(R.id.img_lock);
            watchedFrame = itemView.findViewById(R.id.flwatched);
            bottomView = itemView.findViewById(R.id.rl_bottomview);
            // DateFormats.init is called with the adapter's context every time a holder is built.
            DateFormats.init(context);
            // This holder is kept out of RecyclerView's recycle pool, so each card keeps the
            // listeners and image state set when it was bound.
            setIsRecyclable(false);
        }
    }
}
