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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    private final int requestedPort;
    private HttpServer server;

    /** The GMC2 constants: every service puts the keys it serves. */
    private final Map<String, String> constants = new ConcurrentHashMap<>();
    /** game token to player ID, for every signed-in device. */
    private final Map<String, String> playersByToken = new ConcurrentHashMap<>();

    /** port 0 takes any free port. */
    public GameServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        // the core routes (GMC2, sign-in, channels, logs) come here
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

    /** The player that a game token was issued to, or null. */
    public String playerForToken(String gameToken) {
        return gameToken == null ? null : playersByToken.get(gameToken);
    }

    public void route(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The query's and the URL-encoded form body's parameters. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseInto(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            parseInto(body.toString(StandardCharsets.UTF_8), params);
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

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
