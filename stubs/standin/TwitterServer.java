/*
 * Stand-in for Twitter's API (https://api.twitter.com is not reached from here): a plain HTTP
 * server on the loopback address that keeps its state in memory. It checks every call's OAuth 1.0a
 * HMAC-SHA1 signature, as computed over the public URL, against its one consumer and the tokens it
 * issued, and serves the request token, the authorize page, the access token,
 * account/verify_credentials and users/show for the users added to it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter's API rejects a request whose oauth_timestamp is too far from its clock. This stub never
 * reads oauth_timestamp or oauth_nonce: it checks only the consumer key and the HMAC-SHA1
 * signature.
 */
public class TwitterServer {
    /** The address clients know the API by; signatures are checked over it. */
    public static final String PUBLIC_URL = "https://api.twitter.com";

    private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A request or access token with what it was issued for. */
    private static final class Token {
        final String secret = UUID.randomUUID().toString();
        String callback;
        String verifier;
        String userId;
    }

    private final String consumerKey;
    private final String consumerSecret;
    private HttpServer server;

    private final Map<String, Token> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    /** user ID to the user's fields. */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final AtomicLong nextUserId = new AtomicLong(7001);
    /** The user signed in on the authorize page, who approves the request tokens. */
    private volatile String browserUser;
    /** When set, verify_credentials answers the user without its ID fields. */
    private volatile boolean withoutIds;

    public TwitterServer(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/request_token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestToken(exchange);
            }
        });
        server.createContext("/oauth/authorize", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                authorize(exchange);
            }
        });
        server.createContext("/oauth/access_token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                accessToken(exchange);
            }
        });
        server.createContext("/1.1/account/verify_credentials.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                verifyCredentials(exchange);
            }
        });
        server.createContext("/1.1/users/show.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                usersShow(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Adds a user, who is then the one signed in on the authorize page; returns the user's ID. */
    public String addUser(String screenName, String name) {
        String id = String.valueOf(nextUserId.getAndIncrement());
        try {
            JSONObject user = new JSONObject();
            user.put("id", Long.parseLong(id));
            user.put("id_str", id);
            user.put("name", name);
            user.put("screen_name", screenName);
            user.put("profile_image_url", PUBLIC_URL + "/profile_images/" + id + "/normal.png");
            users.put(id, user);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        browserUser = id;
        return id;
    }

    public void setWithoutIds(boolean withoutIds) {
        this.withoutIds = withoutIds;
    }

    private void requestToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = verify(exchange, "POST");
        if (oauth == null || !oauth.containsKey("oauth_callback")) {
            reply(exchange, 401, "text/plain", "Failed to validate oauth signature and token");
            return;
        }
        String token = UUID.randomUUID().toString();
        Token issued = new Token();
        issued.callback = oauth.get("oauth_callback");
        requestTokens.put(token, issued);
        reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + issued.secret
                + "&oauth_callback_confirmed=true");
    }

    /** The page the user approves on; with cancel in the query the user turns the app down. */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = GameServer.params(exchange);
        String token = query.get("oauth_token");
        Token issued = token == null ? null : requestTokens.get(token);
        if (issued == null || browserUser == null) {
            reply(exchange, 403, "text/html", "<html><body>This page is no longer valid.</body></html>");
            return;
        }
        String location;
        // Twitter shows a sign-in and consent page here, but this stub redirects at once with a
        // 302. It approves the token as the user last added by addUser, unless the query holds
        // cancel.
        if (query.containsKey("cancel")) {
            requestTokens.remove(token);
            location = issued.callback + "?denied=" + token;
        } else {
            issued.userId = browserUser;
            issued.verifier = UUID.randomUUID().toString();
            location = issued.callback + "?oauth_token=" + token + "&oauth_verifier=" + issued.verifier;
        }
        exchange.getResponseHeaders().set("Location", location);
        reply(exchange, 302, "text/html", "");
    }

    private void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = verify(exchange, "POST");
        Token issued = oauth == null ? null : requestTokens.get(String.valueOf(oauth.get("oauth_token")));
        if (issued == null || issued.verifier == null || !issued.verifier.equals(oauth.get("oauth_verifier"))) {
            reply(exchange, 401, "text/plain", "Invalid request token or verifier");
            return;
        }
        requestTokens.remove(oauth.get("oauth_token"));
        String token = UUID.randomUUID().toString();
        Token access = new Token();
        access.userId = issued.userId;
        accessTokens.put(token, access);
        reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + access.secret
                + "&user_id=" + access.userId + "&screen_name=" + users.get(access.userId).optString("screen_name"));
    }

    private void verifyCredentials(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = verify(exchange, "GET");
        Token access = oauth == null ? null : accessTokens.get(String.valueOf(oauth.get("oauth_token")));
        if (access == null) {
            replyError(exchange, 401, 89, "Invalid or expired token.");
            return;
        }
        try {
            JSONObject user = new JSONObject(users.get(access.userId).toString());
            if (withoutIds) {
                // Twitter's verify_credentials always carries id and id_str, so dropping them is a
                // switch of this stub only.
                user.remove("id");
                user.remove("id_str");
            }
            reply(exchange, 200, "application/json", user.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void usersShow(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = verify(exchange, "GET");
        if (oauth == null || !accessTokens.containsKey(String.valueOf(oauth.get("oauth_token")))) {
            replyError(exchange, 401, 89, "Invalid or expired token.");
            return;
        }
        // Twitter's users/show can also find a user by screen_name, but this stub looks up user_id
        // only, so a screen_name request gets 404 with code 50.
        JSONObject user = users.get(String.valueOf(oauth.get("user_id")));
        if (user == null) {
            replyError(exchange, 404, 50, "User not found.");
            return;
        }
        reply(exchange, 200, "application/json", user.toString());
    }

    /**
     * Checks the Authorization header's signature and returns every signed parameter (the header's,
     * the query's and the form body's), or null when the consumer or signature does not match. The
     * key holds the secret of the access token named; a request token's secret is left out, as
     * Twitter proves a request token by its verifier.
     */
    private Map<String, String> verify(HttpExchange exchange, String method) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        TreeMap<String, String> params = new TreeMap<>(GameServer.params(exchange));
        Matcher matcher = HEADER_PARAM.matcher(header);
        while (matcher.find()) {
            params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
        }
        String signature = params.remove("oauth_signature");
        if (signature == null || !consumerKey.equals(params.get("oauth_consumer_key"))) {
            return null;
        }
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            joined.append(joined.length() == 0 ? "" : "&")
                    .append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        String base = method + "&" + encode(PUBLIC_URL + exchange.getRequestURI().getPath()) + "&" + encode(joined.toString());
        Token access = params.containsKey("oauth_token") ? accessTokens.get(params.get("oauth_token")) : null;
        String key = encode(consumerSecret) + "&" + (access == null ? "" : encode(access.secret));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(signature) ? params : null;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static void replyError(HttpExchange exchange, int status, int code, String message) throws IOException {
        reply(exchange, status, "application/json",
                "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
