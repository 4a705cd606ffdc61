package io.nn.lpop;

import java.io.InputStream;
import java.util.HashMap;

/** What one HttpRequestTask reports, and what it asks of its caller to build the request. */
public interface ResponseCallback {

    /** On the main thread, before the request is sent. */
    void onPreExecute();

    /** On the background thread, with the response body as a stream. */
    void onStream(InputStream inputStream);

    /** On the background thread, with the response body as text. */
    void onResponse(String responseData);

    /** On the main thread, after a 2xx answer. */
    void onSuccess();

    /** On the main thread, after any other answer or a failed connection. */
    void onFailure(String failureMessage, int errorCode);

    /** Extra request headers, or null. */
    HashMap<String, String> getHeaders();

    /** The form to POST, or null for a GET. */
    RequestPayload getRequest();
}
