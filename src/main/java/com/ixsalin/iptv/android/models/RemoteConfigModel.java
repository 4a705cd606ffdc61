/*
 * Has getters only, apart from setDnsArray. Because Gson fills the fields directly, a key missing
 * from the JSON leaves its field null, or 0 for enc_level.
 */
package com.ixsalin.iptv.android.models;

import java.util.List;

/** The app's remote config, read from JSON with Gson (field names are the JSON keys). */
public class RemoteConfigModel {

    private String main_config_url;
    private long enc_level;
    /**
     * multi_profile_auto_login, onlineAddXstreamList and cloud_recent_fav are Strings. Nothing
     * here turns them into booleans, so a caller has to compare their text.
     */
    private String multi_profile_auto_login;
    private String onlineAddXstreamList;
    /**
     * The only field with a setter, so the DNS list can be replaced after parsing.
     */
    private List<DnsModel> dnsArray;
    private String cloud_recent_fav;
    private String cloud_recent_fav_url;
    private String about_name;

    public String getMain_config_url() {
        return main_config_url;
    }

    public long getEnc_level() {
        return enc_level;
    }

    public String getMulti_profile_auto_login() {
        return multi_profile_auto_login;
    }

    public String getOnlineAddXstreamList() {
        return onlineAddXstreamList;
    }

    public List<DnsModel> getDnsArray() {
        return dnsArray;
    }

    public void setDnsArray(List<DnsModel> dnsArray) {
        this.dnsArray = dnsArray;
    }

    public String getCloud_recent_fav() {
        return cloud_recent_fav;
    }

    public String getCloud_recent_fav_url() {
        return cloud_recent_fav_url;
    }

    public String getAbout_name() {
        return about_name;
    }
}
