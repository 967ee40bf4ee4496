/*
 * Stand-in for the game's TCP session server (see GameServer): a plain TCP server on the loopback
 * address that speaks one JSON object a line both ways and keeps its state in memory. Its
 * "host:port" is the GMC2 constant "tcpSessionUrl". A client's first line
 * {"type":"connect", gameToken, playerID[, sessionID]} must name a signed-in player; it is answered
 * by {"type":"connected", sessionID} (the given session ID when it is that player's, else a new
 * one) or {"type":"refused", result}. Then each {"type":"execute", requestID, action, params} is
 * answered by {"type":"response", requestID, responseType: the action, result[, propertyList]}:
 * action 1 stores params.propertyList into the player's properties (by key), action 2 returns
 * them, and any other action fails.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionServer {
    public static final String URL_KEY = "tcpSessionUrl";
    public static final int ACTION_SET_PROPERTIES = 1;
    public static final int ACTION_GET_PROPERTIES = 2;
    private static final int FAILURE = 1;

    private static final Map<GameServer, SessionServer> running = new ConcurrentHashMap<>();

    private final GameServer gameServer;
    private final ServerSocket serverSocket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final Map<String, String> playerBySession = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JSONObject>> propertiesByPlayer = new ConcurrentHashMap<>();
    private final AtomicInteger lastSession = new AtomicInteger();

    private SessionServer(GameServer gameServer) throws IOException {
        this.gameServer = gameServer;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public static void register(GameServer gameServer) throws IOException {
        final SessionServer server = new SessionServer(gameServer);
        running.put(gameServer, server);
        gameServer.constants().put(URL_KEY, "127.0.0.1:" + server.serverSocket.getLocalPort());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.accept();
            }
        }, "SessionServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void unregister(GameServer gameServer) {
        SessionServer server = running.remove(gameServer);
        if (server != null) {
            close(server.serverSocket);
            server.dropConnections();
        }
    }

    /** Closes every client's connection as a network drop would; the sessions and properties stay. */
    public static void dropConnections(GameServer gameServer) {
        running.get(gameServer).dropConnections();
    }

    private void dropConnections() {
        for (Socket client : clients) {
            close(client);
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                clients.add(client);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "SessionServer client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            String line = in.readLine();
            if (line == null) {
                return;
            }
            JSONObject hello = new JSONObject(line);
            String player = gameServer.playerForToken(hello.optString("gameToken", null));
            if (player == null || !player.equals(hello.optString("playerID"))) {
                send(out, new JSONObject().put("type", "refused").put("result", result(FAILURE, "invalid game token")));
                return;
            }
            String sessionID = hello.optString("sessionID", null);
            if (sessionID == null || !player.equals(playerBySession.get(sessionID))) {
                sessionID = "session-" + lastSession.incrementAndGet();
                playerBySession.put(sessionID, player);
            }
            send(out, new JSONObject().put("type", "connected").put("sessionID", sessionID));
            while ((line = in.readLine()) != null) {
                send(out, answer(player, new JSONObject(line)));
            }
        } catch (IOException e) {
            // a dropped connection ends it
        } catch (JSONException e) {
            // and so does a garbled one
        } finally {
            close(client);
            clients.remove(client);
        }
    }

    private JSONObject answer(String player, JSONObject request) throws JSONException {
        int action = request.optInt("action");
        JSONObject response = new JSONObject().put("type", "response")
                .put("requestID", request.opt("requestID")).put("responseType", action);
        Map<String, JSONObject> fresh = new LinkedHashMap<>();
        Map<String, JSONObject> properties = propertiesByPlayer.putIfAbsent(player, fresh);
        if (properties == null) {
            properties = fresh;
        }
        JSONObject params = request.optJSONObject("params");
        if (action == ACTION_SET_PROPERTIES) {
            JSONArray list = params == null ? null : params.optJSONArray("propertyList");
            if (list == null) {
                return response.put("result", result(FAILURE, "propertyList missing"));
            }
            synchronized (properties) {
                for (int i = 0; i < list.length(); ++i) {
                    JSONObject property = list.optJSONObject(i);
                    if (property == null || !property.has("key")) {
                        return response.put("result", result(FAILURE, "property without a key"));
                    }
                    properties.put(property.getString("key"), property);
                }
            }
            return response.put("result", result(0, "OK"));
        }
        if (action == ACTION_GET_PROPERTIES) {
            synchronized (properties) {
                return response.put("result", result(0, "OK")).put("propertyList", new JSONArray(properties.values()));
            }
        }
        return response.put("result", result(FAILURE, "unknown action " + action));
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static void send(OutputStream out, JSONObject json) throws IOException {
        out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
