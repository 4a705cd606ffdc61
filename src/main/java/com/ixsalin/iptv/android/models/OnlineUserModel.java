package com.ixsalin.iptv.android.models;

/** The signed-in online account, kept in preferences as JSON. */
public class OnlineUserModel {

    /**
     * Filled only by JSON parsing; there is no setter.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }
}
