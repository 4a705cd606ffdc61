package io.nn.lpop;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** The body of a POST: its type and its parameters, in the order they were added. */
public class RequestPayload {

    public final String type;
    /**
     * The builder's own map, not a copy; later changes to it show up here.
     */
    public final LinkedHashMap<String, String> params;

    public RequestPayload(String type, LinkedHashMap<String, String> params) {
        this.type = type;
        this.params = params;
    }

    /** The parameters as application/x-www-form-urlencoded text; a null value is sent empty. */
    public String encode() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // '&' goes only between pairs; an empty map gives an empty body.
            if (body.length() > 0) {
                body.append('&');
            }
            // Spaces become '+', e.g. key "q" with value "a b&c" gives "q=a+b%26c"; a null key
            // throws.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return body.toString();
    }
}
