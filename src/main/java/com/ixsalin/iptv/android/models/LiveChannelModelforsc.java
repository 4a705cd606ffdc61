/*
 * A plain Serializable bean for a programme reminder. It copies the channel's stream_id, name and
 * stream_icon and the programme's title, start and end into one flat object, so it can be stored
 * or put in a Bundle without a LiveChannelModel or an EPGModel. Nothing here checks the values; a
 * reminder is only as consistent as the setters called on it.
 */
package com.ixsalin.iptv.android.models;

import java.io.Serializable;

/** A stored programme reminder: the channel, the programme, and its start and end (epoch ms). */
public class LiveChannelModelforsc implements Serializable {

    /**
     * uid and connection_id are longs that stay 0 until set. connection_id has the same type as
     * ConnectionInfoModel.getId.
     */
    private long uid;
    private long connection_id;
    private String stream_id;
    private String name;
    private String stream_icon;
    private String programme_title;
    /**
     * start_time and end_time have the same names and long type as in EPGModel, so a programme's
     * times copy across without conversion. Nothing here enforces that the end falls after the
     * start.
     */
    private long start_time;
    private long end_time;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getConnection_id() {
        return connection_id;
    }

    public void setConnection_id(long connection_id) {
        this.connection_id = connection_id;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getProgramme_title() {
        return programme_title;
    }

    public void setProgramme_title(String programme_title) {
        this.programme_title = programme_title;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }
}
