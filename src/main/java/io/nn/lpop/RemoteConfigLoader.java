package io.nn.lpop;

import android.content.Context;
import android.widget.ProgressBar;

/** Fetches the remote config with a GET; the callback decodes and applies it. */
public class RemoteConfigLoader {

    public void load(Context context, String configUrl, ResponseCallback callback, ProgressBar progressBar) {
        // A GET only while the callback's getRequest() returns null; any payload turns it into a
        // POST.
        new HttpRequestTask(context, 11111, configUrl, progressBar, callback).execute();
    }
}
