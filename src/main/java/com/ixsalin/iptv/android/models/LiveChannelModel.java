/*
 * A plain bean with a getter and setter for each of one live channel's list fields. Unlike
 * ConnectionInfoModel it is not Serializable, so it cannot go into a Bundle through
 * putSerializable. LiveChannelWithEpgModel pairs it with its guide list.
 */
package com.ixsalin.iptv.android.models;

/** A live channel of a connection. */
public class LiveChannelModel {

    private String stream_id;
    /**
     * num is a long that stays 0 until set, while stream_id is kept as a String.
     */
    private long num;
    private String name;
    private String stream_icon;
    private String category_name;

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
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

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
