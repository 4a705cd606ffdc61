package com.ixsalin.iptv.android.models;

/** A list entry that only stands for a section; its view type says which one. */
public class BaseFakeModel {

    /**
     * Set only by the constructor and never changed afterwards.
     */
    private final int viewType;

    public BaseFakeModel(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
