package io.nn.lpop;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.SeriesInfoModel;
import com.ixsalin.iptv.android.models.VodModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Time formats of the screens, and the playback of streams. */
public final class DateFormats {

    /**
     * Cached after the first read, so a changed device setting is seen only after init runs again.
     */
    private static Boolean is24HourFormat;

    private DateFormats() {
    }

    /** Reads the device's 12/24-hour setting again. */
    public static void init(Context context) {
        is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
    }

    /** Hours and minutes, in 24-hour or 12-hour form as the device is set. */
    public static SimpleDateFormat getTimeFormat(Context context) {
        if (is24HourFormat == null) {
            init(context);
        }
        // A new instance on each call, since SimpleDateFormat must not be shared across threads;
        // 14:05 shows as "14:05" or as "2:05 PM".
        return new SimpleDateFormat(is24HourFormat ? "HH:mm" : "h:mm a", Locale.getDefault());
    }

    /** The stream's URL on the connection's server: domain/kind/user/password/id.extension. */
    public static String buildStreamUrl(ConnectionInfoModel connection, String kind, String streamId, String extension) {
        return connection.getDomain_url() + "/" + kind + "/" + connection.getUsername() + "/"
                + connection.getPassword() + "/" + streamId + "." + extension;
    }

    /** The URL of a movie or an episode on the connection's server. */
    public static String buildStreamUrl(ConnectionInfoModel connection, BaseModel model) {
        if (model instanceof VodModel) {
            VodModel movie = (VodModel) model;
            return buildStreamUrl(connection, "movie", movie.getStream_id(), movie.getContainer_extension());
        }
        // Any model that is not a VodModel is cast to an episode, and anything else throws
        // ClassCastException.
        SeriesInfoModel.Episodes episode = (SeriesInfoModel.Episodes) model;
        return buildStreamUrl(connection, "series", episode.getId(), episode.getContainer_extension());
    }

    /**
     * Opens the movie or episode in a video player: the given player's package when one is
     * given, else any player. The title is the item's own when title is null; finishCaller
     * closes the calling activity once the player is started.
     */
    public static void play(Context context, ConnectionInfoModel connection, BaseModel model, String playerPackage,
                            String title, boolean finishCaller) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(buildStreamUrl(connection, model)), "video/*");
        // A null title falls back to the movie's name or the episode's title.
        intent.putExtra(Intent.EXTRA_TITLE, title != null ? title
                : model instanceof VodModel ? ((VodModel) model).getName() : ((SeriesInfoModel.Episodes) model).getTitle());
        if (playerPackage != null && !playerPackage.isEmpty()) {
            // Limits the intent to that one package; if no activity there handles it,
            // startActivity throws ActivityNotFoundException.
            intent.setPackage(playerPackage);
        }
        context.startActivity(intent);
        // The caller is finished only after the start call returns, and only when the context is
        // an Activity.
        if (finishCaller && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Sends the movie or episode to the connected cast device. */
    public static void playWithCast(Context context, ConnectionInfoModel connection, BaseModel model) {
        CastManager.instance.play(buildStreamUrl(connection, model));
    }

    /** True on a screen of at least 600dp at its smallest width. */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp stays the same on rotation, so the answer does not flip between
        // portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** True on a television (the TV UI mode). */
    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
