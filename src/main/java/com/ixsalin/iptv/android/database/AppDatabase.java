/*
 * Stores the app's playlists and each playlist's data in one SQLite file through a single shared
 * helper. onCreate builds ten tables, eight of them tied to a playlist only by a plain
 * connection_id column. The methods turn rows into model objects, or write model fields back with
 * ContentValues, storing booleans as 1 and 0. Reads bind every argument as a string and close
 * their cursors in try-with-resources. Some reads nest queries: each live channel fetches its
 * guide, and each recently watched row fetches its movie or series through readMovieOrSeries,
 * which tells the two tables apart by their columns.
 */
package com.ixsalin.iptv.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.ExternalPlayerModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.models.SeriesInfoModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;

import java.util.ArrayList;
import java.util.List;

/** The app's SQLite database: playlists (connections) and what is stored for each of them. */
public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Name of the file that SQLiteOpenHelper opens or creates in the app's database folder.
     */
    public static final String DATABASE_NAME = "iptv.db";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppDatabase instance;

    private AppDatabase(Context context) {
        // Schema version 1 with the default cursor factory; onUpgrade runs only when this number
        // is raised.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * synchronized so that two threads calling at once cannot build two helpers. The application
     * context is kept, so the long-lived helper does not hold on to the context passed in. Only
     * the first caller's context is used.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created. The tables declare no
     * foreign keys, so a connection's rows are linked only by equal connection_id values.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // online, one_stream and is_default_login_profile hold 1 for true and 0 for false,
        // matching the == 1 reads in getAllConnections.
        db.execSQL("CREATE TABLE connections (id INTEGER PRIMARY KEY AUTOINCREMENT, friendly_name TEXT,"
                + " domain_url TEXT, username TEXT, password TEXT, type TEXT, epg_mode TEXT, epg_offset TEXT,"
                + " group_channel_numbering TEXT, online INTEGER, expire_date INTEGER, one_stream INTEGER,"
                + " xstream_time_zone TEXT, one_stream_token TEXT, is_default_login_profile INTEGER)");
        db.execSQL("CREATE TABLE user_info (id INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER,"
                + " user_name TEXT, account_status TEXT, is_trial TEXT, active_connection TEXT, created_at TEXT,"
                + " timezone TEXT, url TEXT, port TEXT, https_port TEXT, server_protocol TEXT, rtmp_port TEXT,"
                + " timestamp_now TEXT, time_now TEXT, expiry_date TEXT)");
        // uid is the key that deleteReminder matches. RecordingActivity compares start_time and
        // end_time with System.currentTimeMillis().
        db.execSQL("CREATE TABLE reminders (uid INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER,"
                + " stream_id TEXT, name TEXT, stream_icon TEXT, programme_title TEXT, start_time INTEGER,"
                + " end_time INTEGER)");
        db.execSQL("CREATE TABLE live_channels (id INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER,"
                + " stream_id TEXT, num INTEGER, name TEXT, stream_icon TEXT, category_name TEXT)");
        db.execSQL("CREATE TABLE epg (id INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER, stream_id TEXT,"
                + " programme_title TEXT, start_time INTEGER, end_time INTEGER)");
        // Movies have stream_id, and series have series_id instead; readMovieOrSeries relies on
        // that difference. favourite and parental_control default to 0, so rows inserted without
        // them read as false.
        db.execSQL("CREATE TABLE movies (id INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER, stream_id TEXT,"
                + " num INTEGER, name TEXT, category_name TEXT, stream_icon TEXT, added TEXT, container_extension TEXT,"
                + " favourite INTEGER DEFAULT 0, parental_control INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE series (id INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER, series_id TEXT,"
                + " num INTEGER, name TEXT, category_name TEXT, stream_icon TEXT, last_modified TEXT,"
                + " favourite INTEGER DEFAULT 0, parental_control INTEGER DEFAULT 0)");
        // watched defaults to 0, which getEpisodes reads back as false.
        db.execSQL("CREATE TABLE episodes (id INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER, series_id TEXT,"
                + " episode_id TEXT, title TEXT, season INTEGER, movie_image TEXT, container_extension TEXT,"
                + " watched INTEGER DEFAULT 0)");
        // type is "movie" for a movie, and any other value is looked up in series. stream_id holds
        // the movie's stream_id or the series' series_id.
        db.execSQL("CREATE TABLE recents (id INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER, stream_id TEXT,"
                + " type TEXT, watched_at INTEGER)");
        db.execSQL("CREATE TABLE external_players (id INTEGER PRIMARY KEY AUTOINCREMENT, player_package_name TEXT)");
    }

    /**
     * Does nothing. With the version at 1 it is never called, and raising the version would leave
     * every table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 when SQLite reports an error. The id is not written back into
     * the model.
     */
    public long insertConnection(ConnectionInfoModel connection) {
        ContentValues values = new ContentValues();
        values.put("friendly_name", connection.getFriendly_name());
        values.put("domain_url", connection.getDomain_url());
        values.put("username", connection.getUsername());
        values.put("password", connection.getPassword());
        values.put("type", connection.getType());
        values.put("epg_mode", connection.getEpg_mode());
        values.put("epg_offset", connection.getEpg_offset());
        values.put("group_channel_numbering", connection.getGroup_channel_numbering());
        // A Boolean is stored as 1 or 0.
        values.put("online", connection.isOnline());
        values.put("expire_date", connection.getExpire_date());
        values.put("one_stream", connection.isOneStream());
        values.put("xstream_time_zone", connection.getXstreamTimeZone());
        values.put("one_stream_token", connection.getOneStreamToken());
        values.put("is_default_login_profile", connection.isIs_default_login_profile());
        return getWritableDatabase().insert("connections", null, values);
    }

    /**
     * Builds one ConnectionInfoModel per row, copying every column through its setter.
     */
    public List<ConnectionInfoModel> getAllConnections() {
        List<ConnectionInfoModel> connections = new ArrayList<>();
        // Ordered by id, which under AUTOINCREMENT is insertion order. An empty table gives an
        // empty list.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM connections ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                ConnectionInfoModel connection = new ConnectionInfoModel();
                connection.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                connection.setFriendly_name(cursor.getString(cursor.getColumnIndexOrThrow("friendly_name")));
                connection.setDomain_url(cursor.getString(cursor.getColumnIndexOrThrow("domain_url")));
                connection.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
                connection.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
                connection.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                connection.setEpg_mode(cursor.getString(cursor.getColumnIndexOrThrow("epg_mode")));
                connection.setEpg_offset(cursor.getString(cursor.getColumnIndexOrThrow("epg_offset")));
                connection.setGroup_channel_numbering(cursor.getString(cursor.getColumnIndexOrThrow("group_channel_numbering")));
                // Reverses the 1/0 storage used by insertConnection.
                connection.setOnline(cursor.getInt(cursor.getColumnIndexOrThrow("online")) == 1);
                connection.setExpire_date(cursor.getLong(cursor.getColumnIndexOrThrow("expire_date")));
                connection.setOneStream(cursor.getInt(cursor.getColumnIndexOrThrow("one_stream")) == 1);
                connection.setXstreamTimeZone(cursor.getString(cursor.getColumnIndexOrThrow("xstream_time_zone")));
                connection.setOneStreamToken(cursor.getString(cursor.getColumnIndexOrThrow("one_stream_token")));
                connection.setIs_default_login_profile(cursor.getInt(cursor.getColumnIndexOrThrow("is_default_login_profile")) == 1);
                connections.add(connection);
            }
        }
        return connections;
    }

    /** Sets whether the stored connection is the default login profile. */
    public void updateConnection(ConnectionInfoModel connection, boolean isDefaultLoginProfile) {
        // Changes only this row's flag, matched by the model's id, and other rows keep theirs. A
        // model whose id matches no row updates nothing.
        ContentValues values = new ContentValues();
        values.put("is_default_login_profile", isDefaultLoginProfile);
        getWritableDatabase().update("connections", values, "id = ?", new String[]{String.valueOf(connection.getId())});
    }

    /** The id of the connection with this friendly name and base URL, or -1. */
    public long getConnectionIdByName(String friendlyName, String domainUrl) {
        // Both values must match exactly. With more than one match the query has no ORDER BY, so
        // which id comes back is not fixed.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id FROM connections WHERE friendly_name = ? AND domain_url = ?",
                new String[]{friendlyName, domainUrl})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    public void saveUserInfo(XstreamUserInfoModel userInfo) {
        // Always inserts a new row. Earlier rows for the same connection stay, and the insert's
        // result is ignored.
        ContentValues values = new ContentValues();
        values.put("connection_id", userInfo.getConnection_id());
        values.put("user_name", userInfo.getUser_name());
        values.put("account_status", userInfo.getAccount_status());
        values.put("is_trial", userInfo.getIs_trial());
        values.put("active_connection", userInfo.getActive_connection());
        values.put("created_at", userInfo.getCreated_at());
        values.put("timezone", userInfo.getTimezone());
        values.put("url", userInfo.getUrl());
        values.put("port", userInfo.getPort());
        values.put("https_port", userInfo.getHttps_port());
        values.put("server_protocol", userInfo.getServer_protocol());
        values.put("rtmp_port", userInfo.getRtmp_port());
        values.put("timestamp_now", userInfo.getTimestamp_now());
        values.put("time_now", userInfo.getTime_now());
        values.put("expiry_date", userInfo.getExpiry_date());
        getWritableDatabase().insert("user_info", null, values);
    }

    /** The reminders of a connection, by start time. */
    public List<LiveChannelModelforsc> getReminders(long connectionId) {
        // Ascending start time; RecordingActivity keeps this order inside each of its sections.
        List<LiveChannelModelforsc> reminders = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT * FROM reminders WHERE connection_id = ? ORDER BY start_time",
                new String[]{String.valueOf(connectionId)})) {
            while (cursor.moveToNext()) {
                LiveChannelModelforsc reminder = new LiveChannelModelforsc();
                reminder.setUid(cursor.getLong(cursor.getColumnIndexOrThrow("uid")));
                reminder.setConnection_id(cursor.getLong(cursor.getColumnIndexOrThrow("connection_id")));
                reminder.setStream_id(cursor.getString(cursor.getColumnIndexOrThrow("stream_id")));
                reminder.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                reminder.setStream_icon(cursor.getString(cursor.getColumnIndexOrThrow("stream_icon")));
                reminder.setProgramme_title(cursor.getString(cursor.getColumnIndexOrThrow("programme_title")));
                reminder.setStart_time(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
                reminder.setEnd_time(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
                reminders.add(reminder);
            }
        }
        return reminders;
    }

    public void deleteReminder(long uid) {
        // Deletes at most one row, since uid is the key; an unknown uid changes nothing.
        getWritableDatabase().delete("reminders", "uid = ?", new String[]{String.valueOf(uid)});
    }

    /** The live channels of a connection in the group ("all": every group), each with its guide. */
    public List<LiveChannelWithEpgModel> getLiveChannelsWithEpg(long connectionId, String groupName) {
        // Example: groupName "all" selects every channel of the connection, while "News" selects
        // only rows whose category_name is exactly "News". Both are sorted by num.
        List<LiveChannelWithEpgModel> channels = new ArrayList<>();
        String connection = String.valueOf(connectionId);
        // Either branch opens its cursor inside the same try, so both are closed.
        try (Cursor cursor = "all".equals(groupName)
                ? getReadableDatabase().rawQuery("SELECT * FROM live_channels WHERE connection_id = ? ORDER BY num",
                new String[]{connection})
                : getReadableDatabase().rawQuery("SELECT * FROM live_channels WHERE connection_id = ? AND category_name = ?"
                + " ORDER BY num", new String[]{connection, groupName})) {
            while (cursor.moveToNext()) {
                LiveChannelModel channel = new LiveChannelModel();
                // Only these five columns are copied; the row's id and connection_id are not.
                channel.setStream_id(cursor.getString(cursor.getColumnIndexOrThrow("stream_id")));
                channel.setNum(cursor.getLong(cursor.getColumnIndexOrThrow("num")));
                channel.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                channel.setStream_icon(cursor.getString(cursor.getColumnIndexOrThrow("stream_icon")));
                channel.setCategory_name(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
                // One extra query per channel fetches every guide row of that stream in start
                // order, so a group of 200 channels runs 201 queries.
                channels.add(new LiveChannelWithEpgModel(channel, getEpg(connection, channel.getStream_id())));
            }
        }
        return channels;
    }

    private List<EPGModel> getEpg(String connectionId, String streamId) {
        // Takes the connection id already turned into a string, since rawQuery binds its arguments
        // as strings.
        List<EPGModel> programmes = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT * FROM epg WHERE connection_id = ? AND stream_id = ? ORDER BY start_time",
                new String[]{connectionId, streamId})) {
            while (cursor.moveToNext()) {
                EPGModel programme = new EPGModel();
                programme.setProgramme_title(cursor.getString(cursor.getColumnIndexOrThrow("programme_title")));
                programme.setStart_time(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
                programme.setEnd_time(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
                programmes.add(programme);
            }
        }
        return programmes;
    }

    public List<BaseModel> getVods(long connectionId) {
        // Movies in id order, read through readMovieOrSeries as VodModel objects.
        return readMovieOrSeries("SELECT * FROM movies WHERE connection_id = ? ORDER BY id", String.valueOf(connectionId));
    }

    public List<BaseModel> getSeries(long connectionId) {
        // Series in id order, read as SeriesModel objects.
        return readMovieOrSeries("SELECT * FROM series WHERE connection_id = ? ORDER BY id", String.valueOf(connectionId));
    }

    /** The connection's recently watched movies and series, the last watched first. */
    public List<BaseModel> getRecents(long connectionId) {
        // Keeps the watched_at DESC order by appending each lookup in cursor order. A recents row
        // with no matching movie or series adds nothing, and a stream listed twice in recents
        // appears twice. Example: rows (movie "12", watched 300) and (series "7", watched 500)
        // give series 7 first, then movie 12.
        List<BaseModel> recents = new ArrayList<>();
        String connection = String.valueOf(connectionId);
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT type, stream_id FROM recents WHERE connection_id = ? ORDER BY watched_at DESC",
                new String[]{connection})) {
            while (cursor.moveToNext()) {
                // Any type other than "movie" is searched in the series table by series_id.
                recents.addAll(readMovieOrSeries("movie".equals(cursor.getString(0))
                        ? "SELECT * FROM movies WHERE connection_id = ? AND stream_id = ?"
                        : "SELECT * FROM series WHERE connection_id = ? AND series_id = ?", connection, cursor.getString(1)));
            }
        }
        return recents;
    }

    /** Rows of the movies or the series table, as VodModel or SeriesModel. */
    private List<BaseModel> readMovieOrSeries(String sql, String... args) {
        // Only the returned columns decide the model type, so sql must select stream_id for movies
        // and must not select it for series; SELECT * on either table does this.
        List<BaseModel> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // Column presence is known even when no row matches, so an empty result simply gives
            // an empty list.
            boolean movies = cursor.getColumnIndex("stream_id") != -1;
            while (cursor.moveToNext()) {
                long connectionId = cursor.getLong(cursor.getColumnIndexOrThrow("connection_id"));
                long num = cursor.getLong(cursor.getColumnIndexOrThrow("num"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String category = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
                String icon = cursor.getString(cursor.getColumnIndexOrThrow("stream_icon"));
                // Flags are true only when stored as exactly 1.
                boolean favourite = cursor.getInt(cursor.getColumnIndexOrThrow("favourite")) == 1;
                boolean parentalControl = cursor.getInt(cursor.getColumnIndexOrThrow("parental_control")) == 1;
                if (movies) {
                    // The movie branch also copies added and container_extension; the series
                    // branch copies series_id and last_modified instead.
                    VodModel movie = new VodModel();
                    movie.setConnection_id(connectionId);
                    movie.setStream_id(cursor.getString(cursor.getColumnIndexOrThrow("stream_id")));
                    movie.setNum(num);
                    movie.setName(name);
                    movie.setCategory_name(category);
                    movie.setStream_icon(icon);
                    movie.setAdded(cursor.getString(cursor.getColumnIndexOrThrow("added")));
                    movie.setContainer_extension(cursor.getString(cursor.getColumnIndexOrThrow("container_extension")));
                    movie.setFavourite(favourite);
                    movie.setParental_control(parentalControl);
                    items.add(movie);
                } else {
                    SeriesModel series = new SeriesModel();
                    series.setConnection_id(connectionId);
                    series.setSeries_id(cursor.getString(cursor.getColumnIndexOrThrow("series_id")));
                    series.setNum(num);
                    series.setName(name);
                    series.setCategory_name(category);
                    series.setStream_icon(icon);
                    series.setLast_modified(cursor.getString(cursor.getColumnIndexOrThrow("last_modified")));
                    series.setFavourite(favourite);
                    series.setParental_control(parentalControl);
                    items.add(series);
                }
            }
        }
        return items;
    }

    /** The episodes of a series, by season. */
    public List<BaseModel> getEpisodes(long connectionId, String seriesId) {
        // Sorted by season, then by id, so the episodes of a season keep insertion order.
        List<BaseModel> episodes = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT * FROM episodes WHERE connection_id = ? AND series_id = ? ORDER BY season, id",
                new String[]{String.valueOf(connectionId), seriesId})) {
            while (cursor.moveToNext()) {
                // The episode's own id comes from episode_id, not from the table's id column.
                SeriesInfoModel.Episodes episode = new SeriesInfoModel.Episodes();
                episode.setId(cursor.getString(cursor.getColumnIndexOrThrow("episode_id")));
                episode.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                episode.setSeason(cursor.getInt(cursor.getColumnIndexOrThrow("season")));
                episode.setMovie_image(cursor.getString(cursor.getColumnIndexOrThrow("movie_image")));
                episode.setContainer_extension(cursor.getString(cursor.getColumnIndexOrThrow("container_extension")));
                episode.setWatched(cursor.getInt(cursor.getColumnIndexOrThrow("watched")) == 1);
                episodes.add(episode);
            }
        }
        return episodes;
    }

    public void setVodFavourite(long connectionId, String streamId, boolean favourite) {
        // Updates every matching row and does nothing when none match; the flag is stored as 1 or
        // 0.
        ContentValues values = new ContentValues();
        values.put("favourite", favourite);
        getWritableDatabase().update("movies", values, "connection_id = ? AND stream_id = ?",
                new String[]{String.valueOf(connectionId), streamId});
    }

    public void setSeriesFavourite(long connectionId, String seriesId, boolean favourite) {
        // Same as setVodFavourite, but matched on series_id in the series table.
        ContentValues values = new ContentValues();
        values.put("favourite", favourite);
        getWritableDatabase().update("series", values, "connection_id = ? AND series_id = ?",
                new String[]{String.valueOf(connectionId), seriesId});
    }

    /** Removes a movie ("movie") or series ("series") from the connection's recently watched. */
    public void removeRecent(long connectionId, String streamId, String type) {
        // streamId must be the value stored in recents, which is a series_id for series, and type
        // must equal the stored string exactly.
        getWritableDatabase().delete("recents", "connection_id = ? AND stream_id = ? AND type = ?",
                new String[]{String.valueOf(connectionId), streamId, type});
    }

    public List<ExternalPlayerModel> getExternalPlayers() {
        // Only the package name column is read, in id order.
        List<ExternalPlayerModel> players = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT player_package_name FROM external_players ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                ExternalPlayerModel player = new ExternalPlayerModel();
                player.setPlayer_package_name(cursor.getString(0));
                players.add(player);
            }
        }
        return players;
    }
}
