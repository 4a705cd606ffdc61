/*
 * Pairs a channel with its guide list. Both fields are final, are set only in the constructor, and
 * have no setters.
 */
package com.ixsalin.iptv.android.models;

import java.util.List;

/** A live channel with its guide, in time order. */
public class LiveChannelWithEpgModel {

    private final LiveChannelModel liveTVModel;
    /**
     * The list is stored and returned as given, not copied, so a change made through the caller's
     * list or through getEpg_list shows up in this model.
     */
    private final List<EPGModel> epg_list;

    public LiveChannelWithEpgModel(LiveChannelModel liveTVModel, List<EPGModel> epg_list) {
        this.liveTVModel = liveTVModel;
        this.epg_list = epg_list;
    }

    public LiveChannelModel getLiveTVModel() {
        return liveTVModel;
    }

    public List<EPGModel> getEpg_list() {
        return epg_list;
    }
}
