/*
 * Sends one HTTP request on BackgroundTask's single shared thread and reports the outcome to a
 * ResponseCallback. execute first shows the progress bar and calls the callback's onPreExecute on
 * the calling thread. doInBackground then asks the callback for headers and an optional form,
 * sends the request and buffers the body. onPostExecute hides the bar and picks onSuccess or
 * onFailure from the status. failureMessage is the only state the two halves share: it is set in
 * the background and read on the main thread.
 */
package io.nn.lpop;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request: a POST of the callback's form when getRequest() is not null, else a GET. The
 * body goes to onStream and onResponse on the background thread; onSuccess (2xx) or onFailure
 * follow on the main thread.
 */
public class HttpRequestTask extends BackgroundTask<Void, Integer> {

    public final Context context;
    public final int requestCode;
    public final String url;
    public final ProgressBar progressBar;
    public final ResponseCallback callback;
    /**
     * Set only on a non-2xx status or an exception; it stays null after a success.
     */
    public String failureMessage;

    public HttpRequestTask(Context context, int requestCode, String url, ProgressBar progressBar, ResponseCallback callback) {
        this.context = context;
        this.requestCode = requestCode;
        this.url = url;
        this.progressBar = progressBar;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        callback.onPreExecute();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 15 s and each read up to 30 s; a timeout throws and is
            // reported as status -1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Headers must be set before anything is written or the status is read, because the
            // connection opens at that point.
            Map<String, String> headers = callback.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            RequestPayload request = callback.getRequest();
            if (request != null) {
                // encode can throw UnsupportedEncodingException; the catch below turns that into a
                // -1 failure before anything is sent.
                byte[] body = request.encode().getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.type);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // A non-2xx answer returns before the body is read, so the callback gets no onStream
            // or onResponse. For example, a 404 reaches onFailure(responseMessage, 404).
            if (status < 200 || status > 299) {
                failureMessage = connection.getResponseMessage();
                return status;
            }
            // The whole body is held in memory so it can be handed over twice: first as a stream,
            // then as UTF-8 text.
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, read);
                }
                body = bytes.toByteArray();
            }
            // Both callbacks run on the background thread, stream first. An exception thrown by
            // either is caught below, so a 2xx answer then ends in onFailure with -1.
            callback.onStream(new ByteArrayInputStream(body));
            callback.onResponse(new String(body, StandardCharsets.UTF_8));
            return status;
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            failureMessage = String.valueOf(e.getMessage());
            // -1 lies outside 200..299, so onPostExecute treats it as a failure.
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(Integer status) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Uses the same 200..299 range as doInBackground, so a status returned early there always
        // reaches onFailure.
        if (status >= 200 && status <= 299) {
            callback.onSuccess();
        } else {
            callback.onFailure(failureMessage, status);
        }
    }
}
