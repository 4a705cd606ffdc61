/*
 * Implements the login screen for a OneStream portal: it validates a name, username, password and
 * server URL, authenticates against the server, and stores the result as a local playlist
 * connection. A login click runs validateInputs, then checkDuplicatePlaylist on a background task,
 * then authenticate, which resolves redirects before posting the credentials through authCallback.
 * On success authCallback saves the connection and user info, and profileCallback may then
 * register the playlist with the online user's account. The fragment's fields (serverUrl,
 * friendlyName, username, password, expireDate, oneStreamToken) are shared state filled in that
 * order, so saveConnection and the request builders depend on earlier steps having run. A separate
 * refresh button reloads the remote config's DNS list.
 */
package com.ixsalin.iptv.android.fragments.logins;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.moon.tools.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.PlaylistLoginActivity;
import com.ixsalin.iptv.android.activities.SplashActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.LiveClassicFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.DnsModel;
import com.ixsalin.iptv.android.models.OnlineUserModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;
import com.ixsalin.iptv.android.utils.UtilMethods;

import io.nn.lpop.AnalyticsTracker;
import io.nn.lpop.ApiRequest;
import io.nn.lpop.BackgroundTask;
import io.nn.lpop.HttpRequestTask;
import androidx.annotation.Nullable;
import io.nn.lpop.PlaylistManager;
import io.nn.lpop.RemoteConfigLoader;
import io.nn.lpop.RequestPayload;
import io.nn.lpop.ResponseCallback;
import io.nn.lpop.TextChecks;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPortal1StreamFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "LoginPortalFragment";
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static boolean sPendingPlaylistAdd = false;
    public TextView rememberText;
    public TextView headerTitle;
    public TextView showPlaylistButton;
    public TextView loginButton;
    public EditText nameInput;
    public EditText usernameInput;
    public EditText passwordInput;
    public EditText urlInput;
    public LinearLayout profileToggleLayout;
    public LinearLayout defaultProfileLayout;
    public LinearLayout topScrollLayout;
    /**
     * Filled from the ARG_PARAM1 and ARG_PARAM2 arguments in onCreate when the fragment was built
     * through newInstance.
     */
    public String userIdArg;
    public String passwordArg;
    /**
     * Set from the server's auth_token in authCallback and written into the saved connection by
     * saveConnection, so it is empty until a login succeeds.
     */
    public String oneStreamToken = "";
    public String xstreamTimeZone = "";
    /**
     * Holds the auth endpoint while the login request is prepared, and the base server address
     * after authenticate's onPostExecute strips the auth path; saveConnection, profileCallback and
     * the user info record read it in that second form.
     */
    public String serverUrl;
    public String epgMode = "Normal";
    public String epgOffset = "0";
    public String groupChannelNumbering = "Yes";
    /**
     * friendlyName, username and password are copied from the inputs in authenticate's
     * onPostExecute and then read by both request builders and saveConnection.
     */
    public String friendlyName;
    public String username;
    public String password;
    public OnlineUserModel onlineUser;
    public PlaylistManager playlistManager;
    public PlaylistLoginActivity activity;
    public ProgressBar progressBar;
    /**
     * Expiry in seconds since the epoch, or -1 when the server sent no usable "exp" value;
     * authCallback uses -1 to skip the expiry check.
     */
    public long expireDate = -1;
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    public boolean rememberChecked = false;

    public String authUrl = "";


    public LoginPortal1StreamFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the argument bundle under ARG_PARAM1 and ARG_PARAM2; onCreate reads
     * them back into userIdArg and passwordArg.
     */
    public static LoginPortal1StreamFragment newInstance(String param1, String param2) {
        LoginPortal1StreamFragment fragment = new LoginPortal1StreamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize manager and activity
        playlistManager = PlaylistManager.Companion.getInstance();
        // The cast fails with ClassCastException unless the host is a PlaylistLoginActivity, whose
        // tab selection and remoteConfig this fragment uses.
        activity = (PlaylistLoginActivity) getActivity();

        if (getArguments() != null) {
            userIdArg = getArguments().getString(ARG_PARAM1);
            passwordArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_portal_fragment, container, false);

        // initViews must run first, because the view fields it assigns are used by every click
        // handler and callback.
        initViews(rootView);
        loadOnlineUser();
        setupRefreshDnsButton(rootView);
        AnalyticsTracker.getInstance().logAction("LOGIN " , "Login With One stream Portal");
        return rootView;
    }



    /**
     * Must run only after authenticate's onPostExecute and authCallback have filled in the name,
     * credentials, serverUrl, expireDate and token, because it copies those fields as they stand.
     * The connection is marked as the default login profile only when multi-profile auto login is
     * on and the profile toggle is selected.
     */
    public final void saveConnection() {
        // Create new connection model with all required data
        ConnectionInfoModel connectionInfo = new ConnectionInfoModel();
        connectionInfo.setFriendly_name(friendlyName);
        connectionInfo.setDomain_url(UtilMethods.normalizeUrl(serverUrl));
        connectionInfo.setUsername(username);
        connectionInfo.setPassword(password);
        connectionInfo.setType("onestream");
        connectionInfo.setEpg_mode(epgMode);
        connectionInfo.setEpg_offset(epgOffset);
        connectionInfo.setGroup_channel_numbering(groupChannelNumbering);
        connectionInfo.setOnline(false);
        connectionInfo.setExpire_date(expireDate);
        connectionInfo.setOneStream(true);
        connectionInfo.setXstreamTimeZone(xstreamTimeZone);
        connectionInfo.setOneStreamToken(oneStreamToken);

        boolean isDefaultProfile = isMultiProfileAutoLogin(remoteConfig) && profileToggleLayout.isSelected();

        connectionInfo.setIs_default_login_profile(isDefaultProfile);

        AppDatabase.getInstance(activity).insertConnection(connectionInfo);
    }

    public final boolean validateInputs() {
        String name = nameInput.getText().toString();
        String user = usernameInput.getText().toString();
        String pass = passwordInput.getText().toString();
        String url = urlInput.getText().toString();

        if (name.length() <= 0) {
            nameInput.setError(activity.getString(R.string.login_enter_friendly_name));
            nameInput.requestFocus();
            return false;
        }
        if (user.length() <= 0) {
            usernameInput.setError(activity.getString(R.string.login_enter_user_name));
            usernameInput.requestFocus();
            return false;
        }
        if (user.contains(" ")) {
            usernameInput.setError(activity.getString(R.string.login_enter_user_namevalid));
            usernameInput.requestFocus();
            return false;
        }
        if (pass.contains(" ")) {
            passwordInput.setError(activity.getString(R.string.login_enter_pass_valid));
            passwordInput.requestFocus();
            return false;
        }
        if (pass.length() <= 0) {
            passwordInput.setError(activity.getString(R.string.login_enter_password));
            passwordInput.requestFocus();
            return false;
        }

        // URL validation
        if (url.contains(" ")) {
            urlInput.setError(activity.getString(R.string.login_enter_valid_url));
            urlInput.requestFocus();
            return false;
        }
        if (url.length() <= 0) {
            urlInput.setError(activity.getString(R.string.login_enter_valid_url));
            urlInput.requestFocus();
            return false;
        }
        if (!url.contains("http")) {
            urlInput.setError(activity.getString(R.string.str_error_url_contain_http));
            urlInput.requestFocus();
            return false;
        }
        if (!url.contains(":")) {
            urlInput.setError(activity.getString(R.string.login_enter_valid_url));
            urlInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Sets the activity's flag before switching tabs, so the activity already sees the playlist
     * tab as open when tab 2 is selected.
     */
    public final void showPlaylistTab() {
        activity.isPlaylistTabOpen = true;
        activity.selectTab(2);
    }

    @SuppressLint("StaticFieldLeak")
    public final void authenticate() {
        serverUrl = UtilMethods.normalizeUrl(urlInput.getText().toString());
        if (!serverUrl.contains("http")) {
            serverUrl = "http://" + serverUrl;
        }
        serverUrl = serverUrl + "/play/b2c/v1/auth";


        new BackgroundTask<Void, Void>() {
            // The pre-redirect auth URL, so that doInBackground can restore serverUrl if the
            // redirect lookup throws.
            public String urlBeforeRedirect = serverUrl;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The login button is hidden and the spinner shown until authCallback's onSuccess
                // or onFailure restores them.
                loginButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.requestFocus();
            }

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // If the lookup throws for any reason, serverUrl falls back to the
                    // pre-redirect auth URL, so the login still proceeds against the address the
                    // user typed.
                    serverUrl = LiveClassicFragment.getRedirectUrl(new URL(serverUrl)).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    serverUrl = urlBeforeRedirect;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Inputs are read again here, after the background step, so edits made while the
                // redirect lookup ran are the ones that get saved. EPG settings are reset to their
                // defaults for each attempt.
                friendlyName = nameInput.getText().toString();
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                epgMode = "Normal";
                epgOffset = "0";
                groupChannelNumbering = "Yes";

                String urlAuth;
                // When the redirect target lacks the auth path, serverUrl is kept as the base and
                // the path is appended only to urlAuth. In that case serverUrl holds the
                // redirected address unchanged.
                if (serverUrl.contains("/play/b2c/v1/auth")) {
                    urlAuth = serverUrl;
                    serverUrl = serverUrl.replace("/play/b2c/v1/auth", "");
                } else {
                    urlAuth = serverUrl + "/play/b2c/v1/auth";
                }
                UtilMethods.logDebug("auth1234_", urlAuth);
                setAuthUrl(urlAuth);
                // The request body comes from authCallback.getRequest, which sends the username
                // and password just copied above.
                new HttpRequestTask(activity, 11111, urlAuth, null, authCallback).execute();
            }
        }.execute();
    }

    /**
     * The click target is looked up a second time on the button itself, which resolves to the same
     * view because a view's findViewById matches its own id.
     */
    public final void setupRefreshDnsButton(View rootView) {

        if (rootView != null) {
            View btnRefreshDns = rootView.findViewById(R.id.btnRefreshDns);
            btnRefreshDns.findViewById(R.id.btnRefreshDns).setOnClickListener(v -> refreshDns(btnRefreshDns, v));
        }
    }

    /**
     * The button is disabled while the config reloads. Success and failure both re-enable clickable,
     * focusable and alpha; a response that fails to decode counts as a failure.
     */
    private void refreshDns(View btnRefreshDns, View v) {

        // The button is dimmed and made unclickable so the user cannot start a second reload while
        // one is in flight.
        btnRefreshDns.setClickable(false);
        btnRefreshDns.setFocusable(false);
        btnRefreshDns.setAlpha(0.5f);
        new RemoteConfigLoader().load(
                requireContext(), remoteConfig.getMain_config_url(),
                new ResponseCallback() {
                    // Set by onResponse when decoding or parsing throws. onSuccess checks it and
                    // reroutes to onFailure, so it reports a failure only if onResponse ran before
                    // onSuccess.
                    public boolean decodeFailed = false;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onStream(@Nullable InputStream inputStream) {

                    }

                    @Nullable
                    @Override
                    public HashMap<String, String> getHeaders() {
                        return null;
                    }

                    @Nullable
                    @Override
                    public RequestPayload getRequest() {
                        return null;
                    }

                    @Override
                    public void onSuccess() {
                        // Returns without touching the UI if the fragment has been detached,
                        // because requireContext would throw.
                        if (!isAdded()) {
                            return;
                        }
                        if (decodeFailed) {
                            onFailure(null, 200);
                            return;
                        }

                        Toast.makeText(requireContext(), "DNS Refreshed Successfully", Toast.LENGTH_SHORT).show();
                        btnRefreshDns.setClickable(true);
                        btnRefreshDns.setFocusable(true);
                        btnRefreshDns.setAlpha(1f);
                        // The config, with the DNS list replaced by onResponse, is serialized with
                        // Gson into preferences and then read back through MyApplication. The
                        // online user is reloaded too, since the refreshed config may change it.
                        MyApplication.getInstance().getPrefManager().saveRemoteConfigJson(new Gson().toJson(remoteConfig));
                        remoteConfig = MyApplication.getRemoteConfig();
                        loadOnlineUser();
                    }

                    @Override
                    public void onResponse(@Nullable String responseData) {
                        if (remoteConfig == null) {
                            return;
                        }
                        // enc_level is how many times the body is Base64-decoded before it is
                        // parsed as JSON. -1 skips the refresh, and 0 parses the body as is. For
                        // example, a level of 2 decodes the text twice in a row.
                        long encLevel = remoteConfig.getEnc_level();
                        if (responseData == null || responseData.equalsIgnoreCase("") || encLevel == -1) {
                            return;
                        }
                        // The raw, still-encoded response is cached before decoding, so it is
                        // stored even if decoding later fails.
                        SplashActivity.cacheConfigResponse(responseData, requireContext());
                        try {
                            for (int i = 0; i < encLevel; i++) {
                                responseData = new String(Base64.decode(responseData, Base64.DEFAULT), StandardCharsets.UTF_8);
                            }
                            UtilMethods.logDebug("config123_ssss", responseData);
                            JSONObject object = new JSONObject(responseData);
                            // The DNS list is replaced only when "app_dns" is present and is a
                            // JSON array; otherwise the existing list is kept.
                            if (object.has("app_dns") && object.get("app_dns") instanceof JSONArray) {
                                JSONArray dnsArray = object.getJSONArray("app_dns");
                                ArrayList<DnsModel> dnsList = new ArrayList<>();
                                if (dnsArray != null) {
                                    for (int i = 0; i < dnsArray.length(); i++) {
                                        JSONObject dnsObj = dnsArray.getJSONObject(i);
                                        // Entries without "url" are skipped. A missing "dns_title"
                                        // or "dns_id" becomes an empty string.
                                        if (dnsObj.has("url")) {
                                            DnsModel dnsModel = new DnsModel.Builder()
                                                    .withDnsTitle(dnsObj.has("dns_title") ? dnsObj.getString("dns_title") : "")
                                                    .withUrl(dnsObj.getString("url"))
                                                    .withDnsID(dnsObj.has("dns_id") ? dnsObj.getString("dns_id") : "")
                                                    .build();
                                            dnsList.add(dnsModel);
                                        }
                                    }
                                }
                                remoteConfig.setDnsArray(dnsList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            decodeFailed = true;
                        }
                    }

                    @Override
                    public void onFailure(@Nullable String errorMessage, int statusCode) {
                        // The button is re-enabled before the isAdded check, so its state is
                        // restored even when the fragment is detached and no toast can be shown.
                        btnRefreshDns.setClickable(true);
                        btnRefreshDns.setFocusable(true);
                        btnRefreshDns.setAlpha(1f);
                        if (!isAdded()) {
                            return;
                        }

                        Toast.makeText(requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }, null
        );
    }

    /**
     * Used after a successful login to add the new playlist to the signed-in online user's list.
     * On both success and failure it opens the playlist tab, so the local login result stands
     * either way.
     */
    public ResponseCallback profileCallback = new ResponseCallback() {
        public boolean hasError;
        public String statusText = "";

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onResponse(String successData) {
            try {
                // The "error" flag and "status" text are recorded when present. A body that is not
                // valid JSON is only logged.
                JSONObject successJson = new JSONObject(successData);
                if (successJson.has("error")) {
                    hasError = successJson.getBoolean("error");
                }
                if (successJson.has("status")) {
                    statusText = successJson.getString("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestPayload getRequest() {
            // Sends the playlist as a form. It reads onlineUser and the fields filled during
            // login, so it may be used only after authCallback's onSuccess has confirmed
            // onlineUser has a user id.
            return new ApiRequest.ApiRequestBuilder()
                    .onPreExecute(ApiRequest.FORM)
                    .addParam("userid", onlineUser.getUserId())
                    .addParam("url", serverUrl)
                    .addParam("name", friendlyName)
                    .addParam("pwd", password)
                    .addParam("username", username)
                    .build();
        }

        @Override
        public void onSuccess() {

            Toast.makeText(activity, "Playlist added successfully.", Toast.LENGTH_SHORT).show();
            showPlaylistTab();

        }

        @Override
        public void onFailure(String failureMessage, int errorCode) {
            showPlaylistTab();
            Toast.makeText(activity, activity.getString(R.string.str_can_not_add_to_online_server), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Reads the stored online user from preferences. It may be null, which authCallback treats as
     * "skip online registration".
     */
    public final void loadOnlineUser() {
        onlineUser = MyApplication.getInstance().getPrefManager().getOnlineUser();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onClick(View view) {
        int viewId = view.getId();

        // Only the login button goes through validation and the duplicate check; the show-playlist
        // button just switches tabs.
        if (viewId == R.id.btn_xstream_login) {
            if (validateInputs()) {
                AnalyticsTracker.getInstance().logScreen(this, "login");
                AnalyticsTracker.logEvent("Login With OneStream Portal" , requireActivity());
                checkDuplicatePlaylist();
            }
        } else if (viewId == R.id.btn_xstream_show_playlist) {
            showPlaylistTab();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void checkDuplicatePlaylist() {

        // Loads stored connections off the main thread, then compares names on the main thread
        // where the input can be read and marked. The comparison ignores case, so "My List" blocks
        // a new "my list". A duplicate stops the flow with an error; every other path, including
        // an empty or null list, continues to authentication.
        new BackgroundTask<Void, Void>() {
            public List<ConnectionInfoModel> connections;
            public ArrayList<String> existingNames;

            @Override
            public Void doInBackground(Void... voids) {
                connections = AppDatabase.getInstance(activity).getAllConnections();
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (connections != null && !connections.isEmpty()) {
                    existingNames = new ArrayList<>();
                    for (ConnectionInfoModel connection : connections) {
                        existingNames.add(connection.getFriendly_name());
                    }

                    if (existingNames != null && !existingNames.isEmpty()) {
                        boolean isDuplicate = false;
                        for (String name : existingNames) {
                            if (name.equalsIgnoreCase(nameInput.getText().toString())) {
                                isDuplicate = true;
                                break;
                            }
                        }
                        if (isDuplicate) {
                            nameInput.setError(activity.getString(R.string.already_playlist_exist_error));
                            nameInput.requestFocus();
                            Toast.makeText(activity, activity.getString(R.string.already_playlist_exist_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                        startAuthentication();
                        return;
                    }
                    startAuthentication();
                    return;
                }
                startAuthentication();
            }
        }.execute();
    }

    private void startAuthentication() {
        authenticate();
    }


    /**
     * Handles the OneStream auth response. onResponse only records an outcome in errorMessage and,
     * on acceptance, saves the connection. onSuccess then either reports that error or finishes
     * the login.
     */
    public ResponseCallback authCallback = new ResponseCallback() {

        // This callback is a single field reused across attempts, so errorMessage carries over
        // until onSuccess clears it after showing it.
        public String errorMessage = null;
        public String serverDateTime = null;
        public boolean tokenAccepted = false;

        @Override
        public void onPreExecute() {
            loginButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }

        @Override
        public void onResponse(String successData) {

            if (successData != null) {
                try {
                    String authToken;

                    JSONObject successJson = new JSONObject(successData);
                    if (successJson.has("auth_token")) {
                        authToken = successJson.getString("auth_token");
                        String expValue = successJson.getString("exp");
                        // A missing "exp" key throws JSONException from getString, which is caught
                        // below and reported as an unknown error.
                        if (expValue != null && !(expValue.contains("null"))) {
                            // The expiry is parsed with a fixed microsecond UTC pattern and
                            // converted from milliseconds to seconds. For example, a parse result
                            // of 1,700,000,000,000 ms gives an expireDate of 1,700,000,000.
                            long millis = UtilMethods.parseDate(expValue, "yyyy-MM-dd'T'HH:mm:ss.000000'Z'");
                            expireDate = millis / 1000;
                        } else {
                            expireDate = -1;
                        }

                        // An expiry at or before the current second rejects the login. An
                        // expireDate of -1 means no expiry and always passes this check.
                        if ((expireDate != -1) && (expireDate <= (System.currentTimeMillis() / 1000))) {
                            errorMessage = activity.getString(R.string.str_error_account_no_longer_active);
                        } else {
                            // The auth_token value is kept as oneStreamToken; a blank token counts
                            // as an inactive account.
                            if (!TextChecks.isBlank(authToken)) {
                                setOneStreamToken(authToken);
                                // Fields the OneStream response does not carry are filled with
                                // "N/A" placeholders; only the username, URL and expiry come from
                                // the login.
                                XstreamUserInfoModel userInfoModel = new XstreamUserInfoModel();
                                userInfoModel.setUser_name(username);
                                userInfoModel.setAccount_status("N/A");
                                userInfoModel.setIs_trial("No");
                                userInfoModel.setActive_connection("1");
                                userInfoModel.setCreated_at("N/A");
                                userInfoModel.setTimezone("N/A");
                                userInfoModel.setUrl(serverUrl);
                                userInfoModel.setPort("N/A");
                                userInfoModel.setHttps_port("N/A");
                                userInfoModel.setServer_protocol("N/A");
                                userInfoModel.setRtmp_port("N/A");
                                userInfoModel.setTimestamp_now("N/A");
                                userInfoModel.setTime_now("N/A");
                                userInfoModel.setExpiry_date(String.valueOf(expireDate));
                                tokenAccepted = true;


                                // With multi-profile auto login on and the toggle selected,
                                // updateConnection is called with false for every stored
                                // connection before the new one is saved as the default.
                                if (isMultiProfileAutoLogin(remoteConfig) && profileToggleLayout.isSelected()) {
                                    List<ConnectionInfoModel> allConnections = AppDatabase.getInstance(activity).getAllConnections();
                                    if (allConnections != null && !allConnections.isEmpty()) {
                                        for (ConnectionInfoModel connection : allConnections) {
                                            AppDatabase.getInstance(activity).updateConnection(connection, false);
                                        }
                                    }
                                }
                                // The order is required: the connection must be inserted before
                                // its id can be looked up by name and URL and attached to the user
                                // info record.
                                saveConnection();
                                userInfoModel.setConnection_id(AppDatabase.getInstance(activity).getConnectionIdByName(friendlyName, serverUrl));
                                AppDatabase.getInstance(activity).saveUserInfo(userInfoModel);

                            } else {
                                errorMessage = activity.getString(R.string.str_error_account_no_longer_active);
                            }
                        }
                    } else {
                        errorMessage = activity.getString(R.string.str_error_unknown);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = activity.getString(R.string.str_error_unknown);
                }
            }
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestPayload getRequest() {
            // The credentials are sent as form fields, taken from the values copied in
            // authenticate's onPostExecute.
            return new ApiRequest.ApiRequestBuilder()
                    .onPreExecute(ApiRequest.FORM)
                    .addParam("username", username)
                    .addParam("password", password)
                    .build();
        }

        @Override
        public void onSuccess() {

            UtilMethods.logDebug("test123_", errorMessage + "");

            // errorMessage is null only when onResponse set no error, or got a null body.
            if (errorMessage == null) { // No error condition

                // Registration with the online account happens only when a user with an id is
                // signed in and the activity has a remote config; otherwise the login finishes
                // locally.
                playlistManager.skipJsonCheck("OneStream");

                if (onlineUser != null && onlineUser.getUserId() != null && activity.remoteConfig != null) {
                    UtilMethods.logDebug("online123_add_xstream", activity.remoteConfig.getOnlineAddXstreamList() + "");
                    new HttpRequestTask(activity, 11111, activity.remoteConfig.getOnlineAddXstreamList(), null, profileCallback).execute();
                } else {
                    Toast.makeText(activity, "Playlist added successfully.", Toast.LENGTH_SHORT).show();
                    showPlaylistTab();
                }
            } else {
                loginButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loginButton.requestFocus();
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                // Cleared so that the next attempt through this shared callback does not report
                // the old error.
                errorMessage = null;
            }
        }

        @Override
        public void onFailure(String failureMessage, int errorCode) {
            // On a transport failure the UI is restored and the message from the request layer is
            // shown as is.
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.requestFocus();
            Toast.makeText(activity, failureMessage, Toast.LENGTH_LONG).show();
        }
    };


    public final void initViews(View view) {


        // The remote config is reread here, so the multi-profile check below uses the current
        // value rather than the one captured when the field was initialized.
        remoteConfig = MyApplication.getRemoteConfig();
        nameInput = view.findViewById(R.id.et_xstream_name);
        usernameInput = view.findViewById(R.id.et_xstream_username);
        passwordInput = view.findViewById(R.id.et_xstream_password);
        urlInput = view.findViewById(R.id.et_xstream_url);
        loginButton = view.findViewById(R.id.btn_xstream_login);
        showPlaylistButton = view.findViewById(R.id.btn_xstream_show_playlist);
        progressBar = view.findViewById(R.id.progress_xstream);
        defaultProfileLayout = view.findViewById(R.id.ll_default_profile_selection);
        profileToggleLayout = view.findViewById(R.id.sf_linear);
        topScrollLayout = view.findViewById(R.id.ll_top_scroll);
        rememberText = view.findViewById(R.id.txt_remember);
        headerTitle = view.findViewById(R.id.txt_header_title);
        headerTitle.setText("One Stream API");

        loginButton.setOnClickListener(this);
        showPlaylistButton.setOnClickListener(this);

        // The default-profile row and its listeners exist only when multi-profile auto login is
        // enabled. Otherwise the toggle is never selected, and saveConnection marks nothing as
        // default.
        if (isMultiProfileAutoLogin(remoteConfig)) {
            defaultProfileLayout.setVisibility(View.VISIBLE);
            rememberText.setOnClickListener(view2 -> toggleRememberLayout(view2));
            profileToggleLayout.setOnClickListener(view1 -> toggleProfileLayout(view1));
        } else {
            defaultProfileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True only for a non-null config whose flag equals "true" in any case. For example, "TRUE"
     * enables it, while "1" or a missing value does not.
     */
    public static boolean isMultiProfileAutoLogin(RemoteConfigModel config) {
        return config != null && config.getMulti_profile_auto_login() != null && config.getMulti_profile_auto_login().equalsIgnoreCase("true");
    }

    /**
     * Both the remember text and the profile layout flip the same selected state, which
     * saveConnection and authCallback read as the default-profile choice.
     */
    private void toggleRememberLayout(View view) {
        profileToggleLayout.setSelected(!profileToggleLayout.isSelected());
    }

    private void toggleProfileLayout(View view) {
        profileToggleLayout.setSelected(!profileToggleLayout.isSelected());
    }

    /**
     * Records the final auth endpoint chosen in authenticate's onPostExecute.
     */
    public void setAuthUrl(String url) {
        this.authUrl = url;
    }

    private void setOneStreamToken(String token) {
        this.oneStreamToken = token;
    }
}
