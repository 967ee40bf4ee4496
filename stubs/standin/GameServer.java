/*
 * Stand-in for the game's servers (they are not rebuilt here): one plain HTTP server on the
 * loopback address that keeps all its state in memory. It serves the GMC2 constants, sign-in,
 * the channel lookup and link, and log intake; TransferService, CharAuthService and SessionServer
 * add the transfer-code, character-auth and TCP session parts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GameServer {
    private final int requestedPort;
    private HttpServer server;

    /** The GMC2 constants: every service puts the keys it serves. */
    private final Map<String, String> constants = new ConcurrentHashMap<>();
    /** game token to player ID, for every signed-in device. */
    private final Map<String, String> playersByToken = new ConcurrentHashMap<>();
    /** device key to player ID. */
    private final Map<String, String> playersByDevice = new ConcurrentHashMap<>();
    /** "channelName|channelID" to the player it is linked to. */
    private final Map<String, String> channelLinks = new ConcurrentHashMap<>();
    private final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    private final AtomicInteger lastPlayer = new AtomicInteger(1000);

    /** port 0 takes any free port. */
    public GameServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        String authUrl = getBaseUrl() + "/auth";
        constants.put("authUrl", authUrl);
        constants.put("logUrl", getBaseUrl() + "/log");
        constants.put("gameGuideUrl", getBaseUrl() + "/gameguide");
        constants.put("commonWebViewRotation", "true");
        constants.put("promotionRotation", "true");
        route("/gmc2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, json(constants));
            }
        });
        route("/auth/signin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String deviceKey = params(exchange).get("deviceKey");
                if (deviceKey == null || deviceKey.isEmpty()) {
                    reply(exchange, 200, json(answer(400, "deviceKey is missing", 1)));
                    return;
                }
                String playerID = playersByDevice.get(deviceKey);
                if (playerID == null) {
                    playerID = "P" + lastPlayer.incrementAndGet();
                    playersByDevice.put(deviceKey, playerID);
                }
                String gameToken = UUID.randomUUID().toString();
                playersByToken.put(gameToken, playerID);
                Map<String, Object> answer = answer(200, "OK", 0);
                answer.put("playerID", playerID);
                answer.put("gameToken", gameToken);
                reply(exchange, 200, json(answer));
            }
        });
        // The channel lookup, also called directly (by the Google channel, for its friends):
        // GET {authUrl}/channel/player?channelName=..&channelID=.. answers
        // {"resultCode":200,"resultMessage":"OK","errorCode":0,"playerID":"<id or empty>"}.
        route("/auth/channel/player", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                String playerID = channelLinks.get(params.get("channelName") + "|" + params.get("channelID"));
                Map<String, Object> answer = answer(200, "OK", 0);
                answer.put("playerID", playerID == null ? "" : playerID);
                reply(exchange, 200, json(answer));
            }
        });
        // The channel link that ChannelNetwork.setChannel posts: links channelName + channelID to
        // targetPlayerID (or the game token's player when none is given).
        route("/auth/channel", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                String tokenPlayer = playerForToken(params.get("gameToken"));
                String target = params.getOrDefault("targetPlayerID", tokenPlayer);
                String channelID = params.get("channelID");
                Map<String, Object> answer;
                if (tokenPlayer == null) {
                    answer = answer(401, "invalid gameToken", 2);
                } else if (channelID == null || channelID.isEmpty()) {
                    answer = answer(400, "channelID is missing", 1);
                } else {
                    String linked = channelLinks.putIfAbsent(params.get("channelName") + "|" + channelID, target);
                    answer = linked == null || linked.equals(target) ? answer(200, "OK", 0)
                            : answer(409, "channelID is linked to another player", 3);
                }
                reply(exchange, 200, json(answer));
            }
        });
        route("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                logs.add(params(exchange));
                reply(exchange, 200, json(answer(200, "OK", 0)));
            }
        });
        route("/gameguide", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String menuID = String.valueOf(params(exchange).get("menuID")).replaceAll("[^A-Za-z0-9_-]", "");
                byte[] page = ("<html><body><h1>Game guide</h1><p id=\"menu\">menuID " + menuID + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                OutputStream out = exchange.getResponseBody();
                try {
                    out.write(page);
                } finally {
                    out.close();
                }
            }
        });
        TransferService.register(this);
        CharAuthService.register(this);
        SessionServer.register(this);
        server.start();
    }

    public synchronized void stop() {
        SessionServer.unregister(this);
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getGmc2Url() {
        return getBaseUrl() + "/gmc2";
    }

    public Map<String, String> constants() {
        return constants;
    }

    /** The logs received, each as its posted fields, oldest first. */
    public List<Map<String, String>> logs() {
        return logs;
    }

    /** The player that a game token was issued to, or null. */
    public String playerForToken(String gameToken) {
        return gameToken == null ? null : playersByToken.get(gameToken);
    }

    /** Makes a device and its game token the given player's, as a transfer code's load does. */
    public void bindDevice(String deviceKey, String gameToken, String playerID) {
        playersByDevice.put(deviceKey, playerID);
        playersByToken.put(gameToken, playerID);
    }

    public void route(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The query's and the URL-encoded form body's parameters. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseInto(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            parseInto(body.toString(StandardCharsets.UTF_8), params);
        } finally {
            in.close();
        }
        return params;
    }

    private static void parseInto(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The auth server's answer: resultCode (200 is success), resultMessage and errorCode. */
    private static Map<String, Object> answer(int resultCode, String resultMessage, int errorCode) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resultCode", resultCode);
        answer.put("resultMessage", resultMessage);
        answer.put("errorCode", errorCode);
        return answer;
    }

    private static String json(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
