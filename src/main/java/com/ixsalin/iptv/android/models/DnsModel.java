/*
 * Holds one DNS entry, built through the nested Builder. Only the URL can be read back; the title
 * and ID have no getters.
 */
package com.ixsalin.iptv.android.models;

/** One DNS entry of the remote config's "app_dns" list. */
public class DnsModel {

    private String dnsTitle;
    private String url;
    private String dnsID;

    public String getUrl() {
        return url;
    }

    public static class Builder {
        /**
         * Every with* call writes into this one instance and build returns that same instance, so
         * a with* call made after build also changes the model already returned.
         */
        private final DnsModel model = new DnsModel();

        public Builder withDnsTitle(String dnsTitle) {
            model.dnsTitle = dnsTitle;
            return this;
        }

        public Builder withUrl(String url) {
            model.url = url;
            return this;
        }

        public Builder withDnsID(String dnsID) {
            model.dnsID = dnsID;
            return this;
        }

        public DnsModel build() {
            return model;
        }
    }
}
