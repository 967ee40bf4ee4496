/*
 * Part of the game-server stand-in (see GameServer): the transfer-code (JA1) auth server. A
 * player registers a code and password, another device verifies them and moves or copies that
 * player. Codes, passwords and moves are kept in memory. Answers are 200 with the JSON
 * {resultCode, resultMessage, errorCode, ...}; resultCode 200 is success, and errorCode 1 is "not
 * found", 2 "duplicate code", 3 "player already moved", 4 "not signed in".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class TransferService {
    private static final String REGION = "local";
    private static final String LOAD_TYPE_MOVE = "1";

    private static class Registration {
        final String playerId;
        final String password;
        final long seq;

        Registration(String playerId, String password, long seq) {
            this.playerId = playerId;
            this.password = password;
            this.seq = seq;
        }
    }

    private final GameServer server;
    /** code to its registration; a player holds at most one code. */
    private final Map<String, Registration> codes = new HashMap<>();
    /** players moved to another device. */
    private final Set<String> moved = new HashSet<>();
    private final AtomicLong nextSeq = new AtomicLong(1);

    private TransferService(GameServer server) {
        this.server = server;
    }

    public static void register(GameServer server) {
        final TransferService service = new TransferService(server);
        server.constants().put("JAAuthUrl", server.getBaseUrl());
        server.constants().put("JACodeLen", "10");
        server.constants().put("JAPWMinLen", "8");
        server.constants().put("JACodeType", "code_reuse");
        server.route("/transfer/code", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = GameServer.params(exchange);
                if ("GET".equals(exchange.getRequestMethod())) {
                    service.getCode(exchange, params);
                } else {
                    service.setCode(exchange, params);
                }
            }
        });
        server.route("/transfer/verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                service.verify(exchange, GameServer.params(exchange));
            }
        });
        server.route("/transfer", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                service.transfer(exchange, GameServer.params(exchange));
            }
        });
    }

    private synchronized void getCode(HttpExchange exchange, Map<String, String> params) throws IOException {
        String player = server.playerForToken(params.get("gameToken"));
        if (player == null) {
            answer(exchange, 401, 4, "Unknown game token", null);
            return;
        }
        for (Map.Entry<String, Registration> entry : codes.entrySet()) {
            if (entry.getValue().playerId.equals(player)) {
                Map<String, Object> data = new HashMap<>();
                data.put("transferCode", entry.getKey());
                answer(exchange, 200, 0, "OK", data);
                return;
            }
        }
        answer(exchange, 404, 1, "The player has no transfer code", null);
    }

    private synchronized void setCode(HttpExchange exchange, Map<String, String> params) throws IOException {
        String player = server.playerForToken(params.get("gameToken"));
        String code = params.get("transferCode");
        String password = params.get("password");
        if (player == null) {
            answer(exchange, 401, 4, "Unknown game token", null);
            return;
        }
        if (code == null || password == null) {
            answer(exchange, 400, 5, "transferCode and password are required", null);
            return;
        }
        Registration holder = codes.get(code);
        if (holder != null && !holder.playerId.equals(player)) {
            answer(exchange, 409, 2, "The code is already in use", null);
            return;
        }
        for (Iterator<Registration> it = codes.values().iterator(); it.hasNext(); ) {
            if (it.next().playerId.equals(player)) {
                it.remove();
            }
        }
        codes.put(code, new Registration(player, password, nextSeq.getAndIncrement()));
        answer(exchange, 200, 0, "OK", null);
    }

    private synchronized void verify(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (server.playerForToken(params.get("gameToken")) == null) {
            answer(exchange, 401, 4, "Unknown game token", null);
            return;
        }
        Registration registration = codes.get(params.get("transferCode"));
        if (registration == null || !registration.password.equals(params.get("password"))) {
            answer(exchange, 404, 1, "No such code and password", null);
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("targetPID", registration.playerId);
        data.put("seq", registration.seq);
        data.put("targetRegion", REGION);
        answer(exchange, 200, 0, "OK", data);
    }

    private synchronized void transfer(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (server.playerForToken(params.get("gameToken")) == null) {
            answer(exchange, 401, 4, "Unknown game token", null);
            return;
        }
        String target = params.get("transferId");
        String seq = params.get("transferSeq");
        boolean registered = false;
        for (Registration registration : codes.values()) {
            registered |= registration.playerId.equals(target) && String.valueOf(registration.seq).equals(seq);
        }
        if (!registered) {
            answer(exchange, 404, 1, "No transfer code with that player and seq", null);
            return;
        }
        if (moved.contains(target)) {
            answer(exchange, 409, 3, "The player was moved to another device", null);
            return;
        }
        if (LOAD_TYPE_MOVE.equals(params.get("transferType"))) {
            moved.add(target);
        }
        if (params.get("deviceKey") != null) {
            server.bindDevice(params.get("deviceKey"), params.get("gameToken"), target);
        }
        answer(exchange, 200, 0, "OK", null);
    }

    private static void answer(HttpExchange exchange, int resultCode, int errorCode, String message,
                               Map<String, Object> data) throws IOException {
        JSONObject json = new JSONObject(data == null ? new HashMap<String, Object>() : data);
        try {
            json.put("resultCode", resultCode);
            json.put("resultMessage", message);
            json.put("errorCode", errorCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        GameServer.reply(exchange, 200, json.toString());
    }
}
