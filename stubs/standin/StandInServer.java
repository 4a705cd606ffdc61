package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's servers, which can't be had here: the OneStream sign-in, the online
 * account, the remote config and the cloud favourites, in one small HTTP server on 127.0.0.1.
 * It records every form it is posted, so a test can read what the app sent.
 */
public class StandInServer {

    public static final String AUTH_PATH = "/play/b2c/v1/auth";
    public static final String ONLINE_ADD_PATH = "/online/add_xstream";
    public static final String CONFIG_PATH = "/config";
    public static final String CLOUD_FAV_PATH = "/cloud/fav";

    private final HttpServer server;
    /** user -> {password, exp}; exp is null for an account that does not expire. */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final String configJson;
    private final int encLevel;
    private final Map<String, List<Map<String, String>>> posts = new HashMap<>();

    /**
     * Accounts are "user:password" or "user:password:exp", exp as the sign-in answers it
     * (yyyy-MM-dd'T'HH:mm:ss.000000'Z'). The config is served Base64-encoded encLevel times.
     */
    public StandInServer(int port, String configJson, int encLevel, String... accounts) throws IOException {
        for (String account : accounts) {
            String[] parts = account.split(":", 3);
            this.accounts.put(parts[0], new String[]{parts[1], parts.length > 2 ? parts[2] : null});
        }
        this.configJson = configJson;
        this.encLevel = encLevel;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(AUTH_PATH, exchange -> {
            Map<String, String> form = record(exchange);
            String[] account = this.accounts.get(form.get("username"));
            if (account != null && account[0].equals(form.get("password"))) {
                String exp = account[1] == null ? "null" : "\"" + account[1] + "\"";
                answer(exchange, 200, "{\"auth_token\":\"" + UUID.randomUUID() + "\",\"exp\":" + exp + "}");
            } else {
                answer(exchange, 401, "{\"error\":\"invalid username or password\"}");
            }
        });
        server.createContext(ONLINE_ADD_PATH, exchange -> {
            record(exchange);
            answer(exchange, 200, "{\"error\":false,\"status\":\"playlist added\"}");
        });
        server.createContext(CLOUD_FAV_PATH, exchange -> {
            record(exchange);
            answer(exchange, 200, "{\"status\":\"ok\"}");
        });
        server.createContext(CONFIG_PATH, exchange -> {
            String body = this.configJson;
            for (int i = 0; i < this.encLevel; i++) {
                body = Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8));
            }
            answer(exchange, 200, body);
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The forms posted to the path, oldest first. */
    public synchronized List<Map<String, String>> posts(String path) {
        return new ArrayList<>(posts.getOrDefault(path, new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    /** Reads the posted form (empty for a GET), keeps it under the path, and returns it. */
    private synchronized Map<String, String> record(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            posts.computeIfAbsent(exchange.getHttpContext().getPath(), key -> new ArrayList<>()).add(form);
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: StandInServer config.json enc_level [user:password[:exp]]... (port 8080). */
    public static void main(String[] args) throws IOException {
        String config = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        String[] accounts = new String[args.length - 2];
        System.arraycopy(args, 2, accounts, 0, accounts.length);
        StandInServer server = new StandInServer(8080, config, Integer.parseInt(args[1]), accounts);
        System.out.println("stand-in server on " + server.url("/"));
    }
}
