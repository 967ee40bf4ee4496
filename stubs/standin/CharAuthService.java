/*
 * Part of the game-server stand-in (see GameServer): the character-auth server at "charAuthUrl".
 * It takes a JSON body {action, params, gameToken, playerID}: action 1 issues an access token for
 * the character params.characterId names, action 2 revokes params.accessToken, any other action
 * fails. Tokens and user keys are kept in memory. Answers are 200 with the JSON
 * {resultCode, resultMessage, resultData}; resultCode 200 is success.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CharAuthService {
    private static final int ACTION_ISSUE = 1;
    private static final int ACTION_REVOKE = 2;
    private static final long EXPIRES_IN_SEC = 3600;

    private final GameServer server;
    /** access token to the character it was issued for. */
    private final Map<String, String> tokens = new HashMap<>();
    /** player ID to the player's user key. */
    private final Map<String, String> userKeys = new HashMap<>();

    private CharAuthService(GameServer server) {
        this.server = server;
    }

    public static void register(GameServer server) {
        final CharAuthService service = new CharAuthService(server);
        server.constants().put("charAuthUrl", server.getBaseUrl() + "/charauth");
        server.route("/charauth", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                service.handle(exchange);
            }
        });
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        InputStream in = exchange.getRequestBody();
        try {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String player = server.playerForToken(request.optString("gameToken", null));
            JSONObject params = request.getJSONObject("params");
            int action = request.getInt("action");
            if (player == null || !player.equals(request.optString("playerID"))) {
                fail(answer, 401, "Unknown game token or player");
            } else if (action == ACTION_ISSUE) {
                String character = params.optString("characterId");
                if (character.isEmpty()) {
                    fail(answer, 400, "params.characterId is required");
                } else {
                    String accessToken = UUID.randomUUID().toString();
                    tokens.put(accessToken, character);
                    if (!userKeys.containsKey(player)) {
                        userKeys.put(player, UUID.randomUUID().toString());
                    }
                    JSONObject data = new JSONObject();
                    data.put("accessToken", accessToken);
                    data.put("expiresIn", EXPIRES_IN_SEC);
                    data.put("userKey", userKeys.get(player));
                    data.put("characterId", character);
                    succeed(answer, data);
                }
            } else if (action == ACTION_REVOKE) {
                if (tokens.remove(params.optString("accessToken")) == null) {
                    fail(answer, 404, "Unknown access token");
                } else {
                    succeed(answer, new JSONObject());
                }
            } else {
                fail(answer, 400, "Unknown action " + action);
            }
        } catch (JSONException e) {
            answer = new JSONObject(Map.of("resultCode", 400, "resultMessage", "Bad request: " + e.getMessage()));
        } finally {
            in.close();
        }
        GameServer.reply(exchange, 200, answer.toString());
    }

    private static void succeed(JSONObject answer, JSONObject data) throws JSONException {
        answer.put("resultCode", 200);
        answer.put("resultMessage", "OK");
        answer.put("resultData", data);
    }

    private static void fail(JSONObject answer, int resultCode, String message) throws JSONException {
        answer.put("resultCode", resultCode);
        answer.put("resultMessage", message);
    }
}
