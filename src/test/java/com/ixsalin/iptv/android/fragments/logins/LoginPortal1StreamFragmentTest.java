/*
 * Tests the login fragment that PlaylistLoginActivity shows first, against a local HTTP test
 * server. The server serves a remote config and an auth endpoint for three accounts, and records
 * the forms posted to it. setUp resets the database, starts the server on a free port, and saves a
 * remote config that points the app's main config and online-add URLs at that server; tearDown
 * stops it. Each test fills the name, username, password and URL inputs, clicks login, and waits
 * for the playlist tab or an error before checking the saved connections, user_info rows, toasts
 * and posted forms.
 */
package com.ixsalin.iptv.android.fragments.logins;

import static com.ixsalin.iptv.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.TestSupport;
import com.ixsalin.iptv.android.activities.PlaylistLoginActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.DnsModel;
import com.ixsalin.iptv.android.utils.PrefManager;
import com.moon.tools.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPortal1StreamFragmentTest {

    /**
     * There are three DNS entries; the second has no url and the third has no title or id, which
     * lets the refresh test see which entries are kept.
     */
    private static final String CONFIG = "{\"app_dns\":[{\"dns_title\":\"Main\",\"url\":\"http://dns-one.test\","
            + "\"dns_id\":\"1\"},{\"dns_title\":\"No url\"},{\"url\":\"http://dns-two.test\"}]}";

    private StandInServer server;
    private PlaylistLoginActivity activity;
    private LoginPortal1StreamFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // Port 0 picks a free port. Each account string is a username and password, optionally
        // followed by an expiry; the account without one is later stored with an expiry of -1.
        server = new StandInServer(0, CONFIG, 2,
                "alice:secret:2099-01-01T00:00:00.000000Z", "bob:pw", "old:pw:2001-01-01T00:00:00.000000Z");
        // Both the main config URL and the online-add URL point at the test server, so every
        // request the fragment makes can be recorded.
        MyApplication.getInstance().getPrefManager().saveRemoteConfigJson("{\"main_config_url\":\""
                + server.url(StandInServer.CONFIG_PATH) + "\",\"enc_level\":2,\"multi_profile_auto_login\":\"true\","
                + "\"onlineAddXstreamList\":\"" + server.url(StandInServer.ONLINE_ADD_PATH) + "\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(PlaylistLoginActivity.class).setup().get();
        // The fragment is looked up in the activity's fragment container, where the login screen
        // places it on start.
        fragment = (LoginPortal1StreamFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void login(String name, String user, String password) {
        fragment.nameInput.setText(name);
        fragment.usernameInput.setText(user);
        fragment.passwordInput.setText(password);
        // The server's root URL is the portal address entered for every login.
        fragment.urlInput.setText(server.url("/"));
        fragment.loginButton.performClick();
    }

    private Cursor query(String sql, String... args) {
        return AppDatabase.getInstance(activity).getReadableDatabase().rawQuery(sql, args);
    }

    @Test
    public void loginSavesTheConnectionAndItsUserInfoAndOpensThePlaylistTab() {
        open();
        login("Home", "alice", "secret");
        // The login runs asynchronously, and the flag turns true only once the playlist tab is
        // shown.
        await(() -> activity.isPlaylistTabOpen);

        List<ConnectionInfoModel> connections = AppDatabase.getInstance(activity).getAllConnections();
        assertEquals(1, connections.size());
        ConnectionInfoModel connection = connections.get(0);
        assertEquals("onestream", connection.getType());
        // The domain is saved as the server root the user typed.
        assertEquals(server.url(""), connection.getDomain_url());
        assertEquals(4070908800L, connection.getExpire_date());
        assertEquals(36, connection.getOneStreamToken().length());
        // The user_info row links back to the saved connection's id and repeats the username and
        // server URL.
        try (Cursor userInfo = query("SELECT connection_id, user_name, url FROM user_info")) {
            assertTrue(userInfo.moveToFirst());
            assertEquals(connection.getId(), userInfo.getLong(0));
            assertEquals("alice", userInfo.getString(1));
            assertEquals(server.url(""), userInfo.getString(2));
        }
        assertEquals(View.VISIBLE, activity.playlistList.getVisibility());
        await(() -> activity.playlistList.getAdapter() != null);
        // The playlist list shows the connection's friendly name as its first item.
        assertEquals("Home", activity.playlistList.getAdapter().getItem(0));
    }

    @Test
    public void aRedirectedServerIsSavedUnderTheUrlItRedirectsTo() throws Exception {
        // A second loopback server answers every request with a 302 to the main server's auth
        // path. The saved domain must be the main server's root, not the redirector's address.
        HttpServer redirector = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        redirector.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", server.url(StandInServer.AUTH_PATH));
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirector.start();
        try {
            open();
            fragment.nameInput.setText("Home");
            fragment.usernameInput.setText("alice");
            fragment.passwordInput.setText("secret");
            fragment.urlInput.setText("http://127.0.0.1:" + redirector.getAddress().getPort());
            fragment.loginButton.performClick();
            await(() -> activity.isPlaylistTabOpen);
        } finally {
            // The redirector is stopped in finally so its port is released even when the await
            // fails.
            redirector.stop(0);
        }
        assertEquals(server.url(""), AppDatabase.getInstance(activity).getAllConnections().get(0).getDomain_url());
    }

    @Test
    public void theDefaultProfileToggleLeavesOneDefault() {
        open();
        login("Home", "alice", "secret");
        await(() -> activity.isPlaylistTabOpen);
        // A fresh activity is built for the second login. Clicking rememberText marks that login
        // as the default profile, as the assertions below show.
        open();
        fragment.rememberText.performClick();
        login("Office", "bob", "pw");
        await(() -> AppDatabase.getInstance(activity).getAllConnections().size() == 2);

        List<ConnectionInfoModel> connections = AppDatabase.getInstance(activity).getAllConnections();
        assertFalse(connections.get(0).isIs_default_login_profile());
        assertTrue(connections.get(1).isIs_default_login_profile());
        // The account whose string has no expiry is saved with an expiry of -1.
        assertEquals(-1, connections.get(1).getExpire_date());
    }

    @Test
    public void refusedLoginsSaveNothing() throws Exception {
        open();
        // An empty name is rejected at once, with an error on the name field and no request sent.
        login("", "alice", "secret");
        assertEquals(activity.getString(R.string.login_enter_friendly_name), fragment.nameInput.getError());

        // The name error is cleared so the next assertion can only pass from the new URL check. A
        // URL that does not start with http is rejected on the URL field.
        fragment.nameInput.setError(null);
        fragment.urlInput.setText("ftp://host:1");
        fragment.nameInput.setText("Home");
        fragment.loginButton.performClick();
        assertEquals(activity.getString(R.string.str_error_url_contain_http), fragment.urlInput.getError());

        // A connection named "Home" already exists, so this login must be refused as a duplicate.
        // That error appears asynchronously, hence the wait.
        ConnectionInfoModel existing = new ConnectionInfoModel();
        existing.setFriendly_name("Home");
        AppDatabase.getInstance(activity).insertConnection(existing);
        login("Home", "alice", "secret");
        await(() -> fragment.nameInput.getError() != null);
        assertEquals(activity.getString(R.string.already_playlist_exist_error), fragment.nameInput.getError());

        // A wrong password and an expired account each reach the auth endpoint and end in a toast.
        login("Wrong", "alice", "not-it");
        await(() -> "Unauthorized".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        login("Expired", "old", "pw");
        await(() -> activity.getString(R.string.str_error_account_no_longer_active).equals(ShadowToast.getTextOfLatestToast()));

        // A 200 answer without "exp" is an error, not a saved playlist.
        HttpServer noExpiry = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // This server answers 200 with a token and no expiry, and the fragment must treat that as
        // an unknown error.
        noExpiry.createContext("/", exchange -> {
            byte[] body = "{\"auth_token\":\"token\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noExpiry.start();
        fragment.nameInput.setText("No expiry");
        fragment.urlInput.setText("http://127.0.0.1:" + noExpiry.getAddress().getPort());
        fragment.loginButton.performClick();
        await(() -> activity.getString(R.string.str_error_unknown).equals(ShadowToast.getTextOfLatestToast()));
        noExpiry.stop(0);

        // Only the pre-inserted "Home" remains, so none of the refused logins saved anything.
        assertEquals(1, AppDatabase.getInstance(activity).getAllConnections().size());
        try (Cursor userInfo = query("SELECT * FROM user_info")) {
            assertEquals(0, userInfo.getCount());
        }
        assertFalse(activity.isPlaylistTabOpen);
        // After each failure the login button is visible again, so the user can retry.
        assertEquals(View.VISIBLE, fragment.loginButton.getVisibility());
        // Only the wrong-password and expired logins reached the test server's auth path. The
        // empty-name, bad-URL and duplicate attempts were stopped before any request, and the
        // no-expiry login went to another server.
        assertEquals(2, server.posts(StandInServer.AUTH_PATH).size());
    }

    @Test
    public void withAnOnlineUserThePlaylistIsPostedToTheOnlineAccount() {
        // A stored online user makes the fragment post the new playlist to the online-add URL,
        // with this userId as the userid field.
        MyApplication.getInstance().getSharedPreferences(PrefManager.PREF_NAME, Context.MODE_PRIVATE).edit().putString(PrefManager.KEY_ONLINE_USER, "{\"userId\":\"42\"}").apply();
        open();
        login("Home", "alice", "secret");
        await(() -> activity.isPlaylistTabOpen);

        // Exactly one form is posted, carrying the user id, the server root URL, the friendly
        // name, the username and the password.
        List<Map<String, String>> posts = server.posts(StandInServer.ONLINE_ADD_PATH);
        assertEquals(1, posts.size());
        assertEquals("42", posts.get(0).get("userid"));
        assertEquals(server.url(""), posts.get(0).get("url"));
        assertEquals("Home", posts.get(0).get("name"));
        assertEquals("alice", posts.get(0).get("username"));
        assertEquals("secret", posts.get(0).get("pwd"));
    }

    @Test
    public void refreshDnsSavesTheDecodedDnsList() {
        open();
        View refresh = activity.findViewById(R.id.btnRefreshDns);
        // The refresh button stays unclickable while the config request runs and becomes clickable
        // again when it finishes, which is what the wait relies on.
        refresh.performClick();
        assertFalse(refresh.isClickable());
        await(refresh::isClickable);

        List<DnsModel> dns = MyApplication.getRemoteConfig().getDnsArray();
        // The entry without a url is dropped, so the first and third entries remain, in their
        // original order.
        assertEquals(2, dns.size());
        assertEquals("http://dns-one.test", dns.get(0).getUrl());
        assertEquals("http://dns-two.test", dns.get(1).getUrl());
        // Saving the refreshed DNS list keeps the main config URL from the stored remote config.
        assertEquals(server.url(StandInServer.CONFIG_PATH), MyApplication.getRemoteConfig().getMain_config_url());
    }
}
