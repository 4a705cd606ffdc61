package io.nn.lpop;

import java.util.LinkedHashMap;

/** Builds the RequestPayload that a ResponseCallback hands to HttpRequestTask. */
public final class ApiRequest {

    /** A form POST (application/x-www-form-urlencoded). */
    public static final String FORM = "application/x-www-form-urlencoded";

    private ApiRequest() {
    }

    public static class ApiRequestBuilder {
        private String type = FORM;
        private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        /** Sets the body type of the request before it is executed. */
        public ApiRequestBuilder onPreExecute(String type) {
            // Only stores the type; it is sent as the Content-Type of the POST.
            this.type = type;
            return this;
        }

        public ApiRequestBuilder addParam(String key, String value) {
            // Order of first insertion is kept; adding a key again replaces its value but keeps
            // its place.
            params.put(key, value);
            return this;
        }

        public RequestPayload build() {
            // The payload gets this builder's own map, so a later addParam also changes payloads
            // already built.
            return new RequestPayload(type, params);
        }
    }
}
