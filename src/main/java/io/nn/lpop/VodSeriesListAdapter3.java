/*
 * Shows a grid of movie, series or episode cards in a RecyclerView. It loads posters with Glide
 * and enlarges the focused card for remote-control navigation. Binding reads items, while filter()
 * rebuilds items from the allItems snapshot; with no search text it first sorts that snapshot by a
 * stored preference. A long press reads external players from AppDatabase, then builds a popup
 * whose row labels trigger play, info, favourite, cast and recent-removal actions. A favourite
 * change writes the database and sets shared fields (isVod, streamId, seriesId, connectionId,
 * streamType and the favourite flags), which requestCallback turns into a cloud request;
 * resetFlags() clears them once that request succeeds or fails.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;
import com.moon.tools.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.DashboardFifteenFragment;
import com.ixsalin.iptv.android.fragments.DashboardFourteenFragment;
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
 * RecyclerView adapter over BaseModel items. The context is also tested against
 * MovieSeriesActivity, DashBoardActivity and UniversalSearchHistoryLiveActivity to find the
 * connectionInfo used for playback, info screens and cast.
 */
public class VodSeriesListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "VodSeriesListAdapter";
    public static final float NORMAL_SCALE = 1.0f;
    /**
     * Scale given to the card that has focus. onFocusChange first puts the previously focused card
     * back to NORMAL_SCALE, so this adapter enlarges at most one card at a time.
     */
    public static final float FOCUS_SCALE = 1.16f;

    public LayoutInflater layoutInflater;
    /**
     * This is the caller's own list, not a copy, so filter() and removeFromRecent() change the
     * list that was passed in.
     */
    public List<BaseModel> items;
    /**
     * This snapshot is copied in the constructor and by setItems(), and filter() reads from it.
     */
    public List<BaseModel> allItems;
    public Context context;
    public OnVodItemListener itemListener;
    public boolean isEpisode;
    public String episodePosterImage = "";
    public View contentView;
    /**
     * Shared by all cards: it holds the last card that gained focus, so the next focus change can
     * undo that card's scale and selection.
     */
    public View focusedView;
    public final int viewTypeMain = 1;
    public final int viewTypeAlt = 2;
    /**
     * Shared by all cards like focusedView. It lets a newly focused card clear the selected state
     * of the previous card's title.
     */
    public TextView selectedTitle = null;
    public ConnectionInfoModel connectionInfo;
    /**
     * Only one long-press popup is kept. showLongPressMenu dismisses the old one before it builds
     * a new one.
     */
    public PopupWindow popupWindow;
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    public boolean isFirstBind = true;
    public boolean isVod = false;
    /**
     * These flags and the id strings below are set by updateFavourite and read by
     * requestCallback.getRequest(). They stay set until resetFlags() runs after the cloud request
     * ends.
     */
    public boolean vodFavourite = false;
    public boolean seriesFavourite = false;
    public String streamId = "";
    public String streamType = "";
    public String seriesId = "";
    public String connectionId = "";
    public Drawable placeholderDrawable;
    /**
     * Sort mode read by the comparator in sortItems. It starts at 2 (newest first) and is
     * overwritten from preferences whenever sortItems receives a non-empty vod or series list.
     */
    public int sortMode = 2;
    public View parentView;

    public VodSeriesListAdapter3(Context mContext, List<BaseModel> mList, OnVodItemListener listener, ConnectionInfoModel connectionInfoModel,
                                 Drawable poster_image, boolean isepisode, String episodeposterimage, View llvod) {

        context = mContext;
        // items keeps the caller's reference, while allItems is an independent copy. Clearing or
        // shrinking items therefore leaves the full set available for filter().
        items = mList;
        allItems = new ArrayList<>(mList);
        itemListener = listener;
        layoutInflater = LayoutInflater.from(context);
        connectionInfo = connectionInfoModel;
        placeholderDrawable = poster_image;
        isEpisode = isepisode;
        episodePosterImage = episodeposterimage;
        // setCardSize reads the width of parentView at the moment each view holder is created.
        parentView = llvod;
    }

    /**
     * This replaces the displayed list and the snapshot that a later filter() call works from.
     */
    public void setItems(List<BaseModel> mList) {
        items = mList;
        allItems = new ArrayList<>(mList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type. RecyclerView therefore keeps holders for
        // different positions in separate pools and does not hand one position's holder to
        // another.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.cardview_dashboard_vod_item, parent, false);
        // On tablets the column count comes from MovieSeriesListFragment.spanCount, otherwise 5 is
        // used. Both cases pass a 10 dp margin to setCardSize.
        setCardSize(view, DateFormats.isTablet(MyApplication.getInstance()) ? MovieSeriesListFragment.spanCount : 5, 10);
        return new VodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        Drawable poster = null;
        // Each branch below takes title, description, poster address and the favourite and lock
        // flags from its own model type. A model of any other type keeps the empty defaults, and
        // both icons end up hidden.
        BaseModel model = items.get(position);
        if (holder instanceof VodViewHolder) {
            VodViewHolder vodHolder = (VodViewHolder) holder;
            String title = "";
            String description = "";
            String poster_image = "";
            boolean isFavorite = false;
            boolean isLock = false;
            if (model instanceof VodModel) {
                vodHolder.bottomView.setVisibility(View.GONE);
                VodModel vodModel = (VodModel) model;
                title = vodModel.getName();
                description = vodModel.getCategory_name();
                poster_image = vodModel.getStream_icon();
                isFavorite = vodModel.isFavourite();
                isLock = vodModel.isParental_control();
            } else if (model instanceof SeriesModel) {
                vodHolder.bottomView.setVisibility(View.GONE);
                SeriesModel seriesModel = (SeriesModel) model;
                title = seriesModel.getName();
                description = seriesModel.getCategory_name();
                poster_image = seriesModel.getStream_icon();
                isFavorite = seriesModel.isFavourite();
                isLock = seriesModel.isParental_control();
                // Series posters are stretched to fill the image view. Episode images are cropped
                // to fill it.
                vodHolder.mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (model instanceof SeriesInfoModel.Episodes) {
                vodHolder.bottomView.setVisibility(View.VISIBLE);
                SeriesInfoModel.Episodes episodesModel = (SeriesInfoModel.Episodes) model;
                title = episodesModel.getTitle();
                // Episodes show their season as the description, e.g. season 2 gives "Season 2".
                // They carry no favourite or lock flag, so both icons are hidden for them.
                description = "Season " + episodesModel.getSeason();
                poster_image = episodesModel.getMovie_image();
                vodHolder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The watched overlay follows the episode's watched state on every bind.
                vodHolder.watchedFrame.setVisibility((episodesModel.isWatched()) ? View.VISIBLE : View.GONE);
            }

            vodHolder.titleView.setText(title);
            vodHolder.descriptionView.setText(description);
            vodHolder.favouriteIcon.setVisibility((isFavorite) ? View.VISIBLE : View.GONE);
            vodHolder.lockIcon.setVisibility((isLock) ? View.VISIBLE : View.GONE);

            // Clearing the image first keeps the previous poster from showing while the new image
            // loads.
            vodHolder.mediaImage.setImageDrawable(null);

            // Episode and season cards: an empty image address shows the default cover. Any other
            // value, including null, loads the shared static MovieSeriesDetailFragment.posterUrl
            // rather than the episode's own image. The result is dimmed to 80% opacity, and when
            // posterUrl is unset the bundled cover is used.
            if (model instanceof SeriesInfoModel.Episodes || model instanceof SeriesInfoModel.Seasons) {
                if (poster_image != null && poster_image.isEmpty()) {
                    vodHolder.mediaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cover_vod));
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
                    vodHolder.mediaImage.setAlpha(0.8f);
                    poster = null;
                }
            } else {
                // Vod and series cards: an empty address sets the default cover directly and keeps
                // it in poster so it can be re-applied further down. A non-null address loads
                // through Glide with radius-20 rounded corners. A null address loads the bundled
                // cover through Glide instead.
                if (poster_image != null && poster_image.isEmpty()) {
                    poster = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    vodHolder.mediaImage.setImageDrawable(poster);
                } else {
                    if (poster_image != null) {
                        Glide.with(context)
                                .load(poster_image)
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
                    poster = null;
                }
            }

            // The tap is forwarded with the holder, the model and the position captured at bind
            // time.
            vodHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilMethods.logDebug("click123_", "click123");
                    if (itemListener != null) {
                        itemListener.onItemClicked(holder, model, position);
                    }
                }
            });
            // Returning true consumes the long press. The menu appears only after
            // loadExternalPlayers has finished reading the player list.
            vodHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    loadExternalPlayers(view, vodHolder, model, position);
                    return true;
                }
            });

            // Each focus change first clears the last focused card and title, then marks this card
            // if it gained focus. Losing focus therefore leaves no card enlarged.
            vodHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (selectedTitle != null)
                        selectedTitle.setSelected(false);

                    if (focusedView != null) {
                        focusedView.setScaleX(NORMAL_SCALE);
                        focusedView.setScaleY(NORMAL_SCALE);
                        focusedView.setSelected(false);
                    }

                    if (hasFocus) {
                        selectedTitle = vodHolder.titleView;
                        selectedTitle.setSelected(true);

                        focusedView = vodHolder.itemView;
                        focusedView.setScaleX(FOCUS_SCALE);
                        focusedView.setScaleY(FOCUS_SCALE);
                        focusedView.setSelected(true);
                    }
                }
            });

            // the default cover of a vod or series item is set once more
            if (poster != null && !(model instanceof SeriesInfoModel.Episodes) && !(model instanceof SeriesInfoModel.Seasons)) {
                vodHolder.mediaImage.setImageDrawable(poster);
            }

            if (isFirstBind && position == 0) {
                isFirstBind = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which may be a filtered subset of allItems.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when filter() or removeFromRecent() reorders
        // or shrinks the list.
        return position;
    }

    /**
     * onItemClicked is called on a tap. onItemRemoved is called after a favourite is removed
     * through the popup.
     */
    public interface OnVodItemListener {
        void onItemRemoved(int position);

        void onItemSelected(int position);

        void onItemClicked(RecyclerView.ViewHolder holder, BaseModel model, int position);
    }

    public void filter(String text) {
        // Clearing items also empties the caller's list, because items is that same object.
        // allItems stays intact as the source.
        items.clear();
        if (text == null || text.isEmpty()) {
            // With no text, the snapshot is sorted in place by the stored preference and then
            // copied back in full. That order stays in allItems for later filters.
            sortItems(allItems);
            items.addAll(allItems);
        } else {
            // Matching is a case-insensitive substring test: "star" matches "Lone STAR" and
            // "Starlight" but not "Sta r". Filtered results keep the snapshot's current order and
            // are not sorted again.
            text = text.toLowerCase();
            for (BaseModel model : allItems) {
                // A model of an unlisted type keeps a null name and never matches.
                String name = null;
                //check vod / series / episode class and get name
                if (model instanceof VodModel) {
                    name = ((VodModel) model).getName();
                } else if (model instanceof SeriesModel) {
                    name = ((SeriesModel) model).getName();
                } else if (model instanceof SeriesInfoModel.Episodes) {
                    name = ((SeriesInfoModel.Episodes) model).getTitle();
                }
                if (name != null && name.toLowerCase().contains(text.toLowerCase())) {
                    items.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    public final void showLongPressMenu(View view, final List<ExternalPlayerModel> externalPlayers, final VodViewHolder holder,
                                        final BaseModel model, final int position) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup layout holds a RecyclerView that lists the action labels vertically.
        View popupView = inflater.inflate(R.layout.layout_popup, null);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The popup is focusable, takes its width from the popup_dialog_width dimension and wraps
        // its content in height.
        popupWindow = new PopupWindow(popupView,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        ArrayList<String> popupItems = new ArrayList<>();

        // Vod rows: Play, Movie info, a favourite toggle labelled by the current state, Cast when
        // CastManager.instance exists, and Remove from recent on the universal history screen.
        if (model instanceof VodModel) {
            popupItems.add(context.getString(R.string.longpressed_popup_play));
            popupItems.add(context.getString(R.string.ongpressed_popup_movie_info));
            if (((VodModel) model).isFavourite())
                popupItems.add(context.getString(R.string.str_remove_from_favourite));
            else
                popupItems.add(context.getString(R.string.str_add_to_favourite));

            if (CastManager.instance != null) {
                popupItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                popupItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }


        } else if (model instanceof SeriesModel) {

            // Series rows have no Play entry, because a series has to be opened through its info
            // screen.
            popupItems.add(context.getString(R.string.ongpressed_popup_series_info));

            if (((SeriesModel) model).isFavourite())
                popupItems.add(context.getString(R.string.str_remove_from_favourite));
            else
                popupItems.add(context.getString(R.string.str_add_to_favourite));

            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                popupItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (model instanceof SeriesInfoModel.Episodes) {
            // Episodes get only Play and, when available, Cast. There is no favourite entry for
            // them.
            popupItems.add(context.getString(R.string.longpressed_popup_play));
            if (CastManager.instance != null) {
                popupItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        // For vod items and episodes, each stored external player is listed by package name except
        // the one saved as the default for that media type, since Play already uses that one.
        // Example: players A and B with B as default add a single row A.
        if (((model instanceof VodModel) || (model instanceof SeriesInfoModel.Episodes)) && externalPlayers != null) {
            String defaultPlayer = "";
            if (model instanceof VodModel) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultVodPlayer();
            } else if (model instanceof SeriesInfoModel.Episodes) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultSeriesPlayer();
            }
            for (int i = 0; i < externalPlayers.size(); i++) {
                ExternalPlayerModel externalPlayerModel = externalPlayers.get(i);
                if (defaultPlayer.equals(externalPlayerModel.getPlayer_package_name())) {
                    // do nothing
                } else {
                    popupItems.add(externalPlayerModel.getPlayer_package_name());
                }
            }
        }

        // Close is added last, after any player rows.
        popupItems.add(context.getString(R.string.popup_close));

        // The binder works out the default player again and compares the row's label with each
        // known string in turn. The first match decides the action, and the popup is dismissed
        // afterwards on every path.
        recyclerView.setAdapter(new PopupListAdapter(context, popupItems, new PopupListAdapter.ItemBinder() {
            @Override
            public void onBindItem(PopupListAdapter.PopupViewHolder popupHolder, int itemPosition) {
                String item = popupItems.get(itemPosition);
                String defaultPlayer = "";
                if (model instanceof VodModel) {
                    defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultVodPlayer();
                } else if (model instanceof SeriesInfoModel.Episodes) {
                    defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultSeriesPlayer();
                }
                if (item.equals(context.getString(R.string.longpressed_popup_play))) {
                    // In MovieSeriesActivity a locked item asks for the PIN only when
                    // UtilMethods.isPinRequired accepts the activity's pinCode. Otherwise
                    // DateFormats.play is called directly with the default player.
                    if (context instanceof MovieSeriesActivity) {
                        boolean isParental = false;
                        // Only vod and series models carry a lock flag, so episodes are treated as
                        // unlocked here.
                        if (model instanceof VodModel) {
                            VodModel vodModel = (VodModel) model;
                            isParental = vodModel.isParental_control();
                        } else if (model instanceof SeriesModel) {
                            SeriesModel seriesModel = (SeriesModel) model;
                            isParental = seriesModel.isParental_control();
                        }

                        boolean isParentalEnabledForMedia = UtilMethods.isPinRequired(((MovieSeriesActivity) context).pinCode);

                        if (isParental && isParentalEnabledForMedia) {
                            // Copied into an effectively final local so that the dialog callback
                            // can capture it.
                            String finalDefaultPlayer = defaultPlayer;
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
                            DateFormats.play(context, ((MovieSeriesActivity) context).connectionInfo, model, defaultPlayer, null, false);
                        }
                    }
                    // In DashBoardActivity any locked item asks for the PIN, with no pinCode
                    // check. Cancelling the dialog does nothing.
                    if (context instanceof DashBoardActivity) {
                        boolean isParental = false;
                        if (model instanceof VodModel) {
                            VodModel vodModel = (VodModel) model;
                            isParental = vodModel.isParental_control();
                        } else if (model instanceof SeriesModel) {
                            SeriesModel seriesModel = (SeriesModel) model;
                            isParental = seriesModel.isParental_control();
                        }

                        if (isParental) {
                            String finalDefaultPlayer = defaultPlayer;
                            ParentalPinDialog.show(context, new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    DateFormats.play(context, ((DashBoardActivity) context).connectionInfo, model, finalDefaultPlayer, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            DateFormats.play(context, ((DashBoardActivity) context).connectionInfo, model, defaultPlayer, null, false);
                        }
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        boolean isParental = false;
                        if (model instanceof VodModel) {
                            VodModel vodModel = (VodModel) model;
                            isParental = vodModel.isParental_control();
                        } else if (model instanceof SeriesModel) {
                            SeriesModel seriesModel = (SeriesModel) model;
                            isParental = seriesModel.isParental_control();
                        }

                        if (isParental) {
                            String finalDefaultPlayer = defaultPlayer;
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
                            DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, defaultPlayer, null, false);
                        }
                    }
                } else if (item.equals(context.getString(R.string.dialog_start_recording))) {
                    // recording has no action here
                } else if (item.equals(context.getString(R.string.ongpressed_popup_movie_info)) || item.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // Info calls showList on a new fragment instance and hands it the whole
                    // current items list with this card's position and the default player.
                    if (context instanceof MovieSeriesActivity) {
                        new MovieSeriesListFragment().showList(context, ((MovieSeriesActivity) context).connectionInfo, items, position, defaultPlayer);
                    } else if (context instanceof DashBoardActivity) {
                        // On the dashboard, the fragment type follows the activity's
                        // currentFragment. Any other fragment gets no info action.
                        if (((DashBoardActivity) context).currentFragment instanceof DashboardFifteenFragment) {
                            DashboardFifteenFragment dashboardFifteenFragment = new DashboardFifteenFragment();
                            dashboardFifteenFragment.showList(context, ((DashBoardActivity) context).connectionInfo, items, position, defaultPlayer);
                        } else if (((DashBoardActivity) context).currentFragment instanceof DashboardFourteenFragment) {
                            DashboardFourteenFragment dashboardFourteenFragment = new DashboardFourteenFragment();
                            dashboardFourteenFragment.showList(context, ((DashBoardActivity) context).connectionInfo, items, position, defaultPlayer);
                        }
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        new MovieSeriesListFragment().showList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, position, defaultPlayer);
                    }
                } else if (item.equals(context.getString(R.string.str_remove_from_favourite))) {
                    // Both favourite actions run through updateFavourite in the background and
                    // then refresh this card's icon.
                    updateFavourite("remove", model, holder, position);
                } else if (item.equals(context.getString(R.string.str_add_to_favourite))) {
                    updateFavourite("add", model, holder, position);
                } else if (item.equals(PopupActions.CLOSE) || item.contains(".")) {
                    // external player entries are package names
                    if (context instanceof MovieSeriesActivity) {
                        DateFormats.play(context, ((MovieSeriesActivity) context).connectionInfo, model, item, null, false);
                    } else if (context instanceof DashBoardActivity) {
                        DateFormats.play(context, ((DashBoardActivity) context).connectionInfo, model, item, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        DateFormats.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, item, null, false);
                    }
                } else if (item.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    if (context instanceof MovieSeriesActivity) {
                        // Cast uses the connectionInfo of whichever of the three activity types
                        // hosts the list.
                        DateFormats.playWithCast(context, ((MovieSeriesActivity) context).connectionInfo, model);
                    } else if (context instanceof DashBoardActivity) {
                        DateFormats.playWithCast(context, ((DashBoardActivity) context).connectionInfo, model);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        DateFormats.playWithCast(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model);
                    }
                } else if (item.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    // Uses the position captured when the card was bound.
                    removeFromRecent(model, position);
                }
                popupWindow.dismiss();
            }
        }));

        if (popupWindow != null && view != null) {
            // The popup opens at an offset of half the card's width to the right and half its
            // height upward from the card's lower edge.
            popupWindow.showAsDropDown(view, view.getWidth() / 2, -view.getHeight() / 2);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayers(final View view, final VodViewHolder holder, final BaseModel model, final int position) {
        // doInBackground reads the stored players, and onPostExecute hands that list to
        // showLongPressMenu. The popup therefore reflects the players stored at the time of the
        // long press.
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public Void doInBackground(Void... voids) {
                externalPlayers = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                showLongPressMenu(view, externalPlayers, holder, model, position);
            }
        }.execute();
    }

    /**
     * Clears the shared fields so the next updateFavourite call starts fresh. Both outcomes of
     * requestCallback call this.
     */
    public final void resetFlags() {
        isVod = false;
        vodFavourite = false;
        seriesFavourite = false;
        seriesId = "";
        streamId = "";
        connectionId = "";
        streamType = "";
    }

    public ResponseCallback requestCallback = new ResponseCallback() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onResponse(String response) {

        }

        @Override
        public void onStream(@Nullable InputStream stream) {

        }

        @Override
        public void onSuccess() {
            // Success and failure both end by clearing the shared flags. A second favourite change
            // made while a request is still running shares these same fields.
            Log.e(TAG, "onSuccess: called");
            resetFlags();
        }

        @Override
        public void onFailure(String message, int responseCode) {
            Log.e(TAG, "onError: called");
            resetFlags();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestPayload getRequest() {
            // Built from the shared fields when the HTTP task asks for the payload. series_id is
            // prefixed only when a series id is set, while stream_id is always prefixed.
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
                    .addParam("reqtype", isVod ? ((vodFavourite) ? "add" : "del") : ((seriesFavourite) ? "add" : "del"))
                    .build();
        }
    };

    public final void syncCloudFavourites() {

        // The address comes from remote config, and the result is reported to requestCallback,
        // which clears the shared fields.
        String url = remoteConfig.getCloud_recent_fav_url();
        new HttpRequestTask(context, 11111, url, null, requestCallback).execute();

    }

    /**
     * The card width is the parent width minus the margin, divided by spanCount + 1. The height
     * keeps a 154:231 ratio. For example, a 1000 px parent with a 30 px margin and span 5 gives
     * 970 / 6 = 161 px wide and 161 * 231 / 154 = 241 px high.
     */
    public void setCardSize(View v, int spanCount, int marginDp) {
        int cardWidth = (parentView.getWidth() - UtilMethods.dpToPx(marginDp)) / (spanCount + 1);
        v.getLayoutParams().width = cardWidth;
        int cardHeight = cardWidth * 231 / 154;
        v.getLayoutParams().height = cardHeight;
    }

    public final void sortItems(List<BaseModel> mListCopy) {
        // The mode is chosen by the type of the first element. An empty list, or one that starts
        // with another type such as episodes, is left unsorted.
        if (mListCopy != null && !mListCopy.isEmpty()) {
            if (mListCopy.get(0) instanceof VodModel) {
                sortMode = MyApplication.getInstance().getPrefManager().getVodSortMode();
            } else if (mListCopy.get(0) instanceof SeriesModel) {
                sortMode = MyApplication.getInstance().getPrefManager().getSeriesSortMode();
            } else {
                return;
            }
        } else {
            return;
        }

        try {
            // Mode 3 sorts names A to Z ignoring case, 4 sorts Z to A, 1 sorts ascending by num
            // and 2 sorts newest date first. Any other mode, or a pair of mixed types, compares as
            // equal, and Collections.sort is stable, so such pairs keep their order.
            Collections.sort(mListCopy, new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel o1, BaseModel o2) {
                    int compare = 0;
                    switch (sortMode) {
                        case 3:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                compare = ((VodModel) o1).getName().compareToIgnoreCase(((VodModel) o2).getName());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                compare = ((SeriesModel) o1).getName().compareToIgnoreCase(((SeriesModel) o2).getName());
                            }
                            break;
                        case 4:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                compare = ((VodModel) o2).getName().compareToIgnoreCase(((VodModel) o1).getName());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                compare = ((SeriesModel) o2).getName().compareToIgnoreCase(((SeriesModel) o1).getName());
                            }
                            break;

                        case 1:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                // Example: num 7 against num 3 gives 4, so the item with 7 sorts
                                // after the one with 3.
                                compare = (int) (((VodModel) o1).getNum() - ((VodModel) o2).getNum());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                compare = (int) (((SeriesModel) o1).getNum() - ((SeriesModel) o2).getNum());
                            }
                            break;

                        case 2:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                // Dates are passed through UtilMethods.cleanDate and then parsed
                                // with the pattern dd-MMM-yyyy HH:mm:ss in the default locale. A
                                // parse failure leaves compare at 0, so that pair keeps its order.
                                DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                try {
                                    // o2's date is compared with o1's, so the newest comes first.
                                    Date date1 = format.parse(UtilMethods.cleanDate(((VodModel) o1).getAdded()));
                                    compare = format.parse(UtilMethods.cleanDate(((VodModel) o2).getAdded())).compareTo(date1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                // Series are compared by last_modified, whereas vod items use
                                // their added date.
                                DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                try {
                                    Date date1 = format.parse(UtilMethods.cleanDate(((SeriesModel) o1).getLast_modified()));
                                    compare = format.parse(UtilMethods.cleanDate(((SeriesModel) o2).getLast_modified())).compareTo(date1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                    return compare;
                }
            });
        } catch (Exception e) {
            // sorting errors are ignored
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, final BaseModel model, final VodViewHolder vodHolder, final int position) {

        // The favourite change runs in the background. The icon, listener, event and cloud sync
        // follow in onPostExecute.
        Log.e(TAG, "favouriteTask: action" + action);
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // Each branch fills the shared fields before it writes the database. An episode
                // matches neither branch and leaves the fields as they were.
                if (model instanceof VodModel) {
                    isVod = true;
                    VodModel modelVod = (VodModel) model;
                    streamId = modelVod.getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(modelVod.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        vodFavourite = true;
                        // The database row and the in-memory model are updated together, so a
                        // later rebind of this card shows the new state.
                        AppDatabase.getInstance(context).setVodFavourite(modelVod.getConnection_id(), modelVod.getStream_id(), true);
                        modelVod.setFavourite(true);
                    } else {
                        vodFavourite = false;
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).setVodFavourite(modelVod.getConnection_id(), modelVod.getStream_id(), false);
                        modelVod.setFavourite(false);
                    }
                } else if (model instanceof SeriesModel) {
                    isVod = false;
                    SeriesModel modelSeries = (SeriesModel) model;
                    streamType = "series";
                    seriesId = modelSeries.getSeries_id();
                    connectionId = String.valueOf(modelSeries.getConnection_id());

                    if (action.equalsIgnoreCase("add")) {
                        seriesFavourite = true;
                        AppDatabase.getInstance(context).setSeriesFavourite(modelSeries.getConnection_id(), modelSeries.getSeries_id(), true);
                        modelSeries.setFavourite(true);
                    } else {
                        seriesFavourite = false;
                        AppDatabase.getInstance(context).setSeriesFavourite(modelSeries.getConnection_id(), modelSeries.getSeries_id(), false);
                        modelSeries.setFavourite(false);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Only this card's icon changes; the list is not rebound here.
                if (action.equalsIgnoreCase("add"))
                    vodHolder.favouriteIcon.setVisibility(View.VISIBLE);
                else
                    vodHolder.favouriteIcon.setVisibility(View.GONE);

                // Only a removal notifies the listener, and it passes the position captured at
                // bind time.
                if (itemListener != null && !action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    itemListener.onItemRemoved(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }

                // Posts a FavouriteUpdateEvent on the default EventBus for any subscribers.
                EventBus.getDefault().post(new FavouriteUpdateEvent());

                // This check runs after the background task has set streamType for this item.
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true")
                        && connectionInfo != null && !streamType.equals("")) {
                    syncCloudFavourites();
                } else {
                    Log.e(TAG, "favouriteTask: error");
                }
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(final BaseModel model, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // These locals shadow the adapter's shared fields, so removing a recent item does
                // not disturb a pending favourite sync.
                String streamId = "";
                String type = "";
                long connectionID = 0;

                if (model instanceof VodModel) {
                    VodModel vodModel = (VodModel) model;
                    streamId = vodModel.getStream_id();
                    type = "movie";
                    connectionID = vodModel.getConnection_id();
                } else if (model instanceof SeriesModel) {
                    SeriesModel seriesModel = (SeriesModel) model;
                    streamId = seriesModel.getSeries_id();
                    type = "series";
                    connectionID = seriesModel.getConnection_id();
                }

                // The recent entry is removed by connection, id and type. A series is keyed by its
                // series id.
                AppDatabase.getInstance(context).removeRecent(connectionID, streamId, type);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Removes by the bind-time position from items, which is the caller's list, and
                // then rebinds every card.
                items.remove(position);
                notifyDataSetChanged();
                if (items.isEmpty()) {
                    // When the universal history list becomes empty, the activity is started again
                    // with the same connection and media type, and the current one finishes.
                    if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equalsIgnoreCase("universal_history")) {
                        Intent intent = new Intent(context, UniversalSearchHistoryLiveActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfo);
                        intent.putExtra("media_type", "universal_history");
                        context.startActivity(intent);
                        ((UniversalSearchHistoryLiveActivity) context).finish();
                    }
                }
            }
        }.execute();
    }

    /**
     * Finds the card's views once per holder. bottomView and watchedFrame are used only by episode
     * cards.
     */
    public class VodViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView descriptionView;
        public final LinearLayout bottomLayout;
        public final ImageView mediaImage;
        public final View vodFrame;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;
        public final FrameLayout watchedFrame;
        public final View bottomView;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_name);
            descriptionView = itemView.findViewById(R.id.text_description);
            bottomLayout = itemView.findViewById(R.id.linear_bottom);
            mediaImage = itemView.findViewById(R.id.media_image);
            vodFrame = itemView.findViewById(R.id.frame_vod);
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);
            watchedFrame = itemView.findViewById(R.id.flwatched);
            bottomView = itemView.findViewById(R.id.rl_bottomview);
            DateFormats.isTablet(context);
            // This holder is never reused for another item, so each bind gets a freshly inflated
            // card.
            setIsRecyclable(false);
        }
    }
}
