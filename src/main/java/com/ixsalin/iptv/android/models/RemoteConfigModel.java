package com.ixsalin.iptv.android.models;

import java.util.List;

/** The app's remote config, read from JSON with Gson (field names are the JSON keys). */
public class RemoteConfigModel {

    private String main_config_url;
    private long enc_level;
    private String multi_profile_auto_login;
    private String onlineAddXstreamList;
    private List<DnsModel> dnsArray;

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
}
