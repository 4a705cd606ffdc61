/*
 * Finds where a URL's chain of HTTP redirects ends by requesting each hop with automatic following
 * turned off and reading the Location header itself. The fragment class holds only this static
 * helper.
 */
package com.ixsalin.iptv.android.fragments;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LiveClassicFragment extends Fragment {

    /** Follows the HTTP redirects of the URL (at most ten) and returns the URL they end at. */
    public static URL getRedirectUrl(URL url) throws IOException {
        // After ten redirects the loop stops and returns the URL the tenth redirect pointed to,
        // without requesting it.
        for (int hop = 0; hop < 10; hop++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (status < 300 || status > 399 || location == null) {
                    return url;
                }
                url = new URL(url, location);
            } finally {
                connection.disconnect();
            }
        }
        return url;
    }
}
