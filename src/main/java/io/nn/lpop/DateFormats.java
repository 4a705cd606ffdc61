package io.nn.lpop;

import android.content.Context;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Time formats of the screens, and the playback of streams. */
public final class DateFormats {

    private DateFormats() {
    }

    /** Hours and minutes, in 24-hour or 12-hour form as the device is set. */
    public static SimpleDateFormat getTimeFormat(Context context) {
        return new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a",
                Locale.getDefault());
    }

    /** The stream's URL on the connection's server: domain/kind/user/password/id.extension. */
    public static String buildStreamUrl(ConnectionInfoModel connection, String kind, String streamId, String extension) {
        return connection.getDomain_url() + "/" + kind + "/" + connection.getUsername() + "/"
                + connection.getPassword() + "/" + streamId + "." + extension;
    }
}
