package com.zalvovan;

import android.text.TextUtils;

import com.zalvovan.charauth.CharAuthToken;
import com.zalvovan.charauth.Request;
import com.zalvovan.charauth.Response;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Character auth: sends actions to the game's char-auth server (its URL is the "charAuthUrl"
 * constant) and keeps the character token that an answer issues.
 */
public class CharAuth {
    private static final String TAG = CharAuth.class.getSimpleName();

    /** The latest token an answer carried; null before there is one. */
    private static CharAuthToken token;

    /**
     * Posts the request's action and params as JSON, with the game token and player ID, and hands
     * the answer to request.callback on the main thread. Returns 0 when the request is sent, or
     * 196609 (and sends nothing) before sign-in.
     */
    public static int execute(final Request request) {
        String arg = "Parameters\naction : " + request.action + "\nparams : " + request.params;
        Log.APICalled("int CharAuth.execute()", arg);

        SessionImpl session = SessionImpl.getInstance();
        if (TextUtils.isEmpty(session.getGameToken())) {
            Log.e(TAG, "Session.signIn(Activity activity) not called");
            return 196609;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("action", request.action);
            body.put("params", new JSONObject(request.params));
            body.put("gameToken", session.getGameToken());
            body.put("playerID", session.getPlayerID());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

        HttpAsyncTask task = new HttpAsyncTask(session.getUrl("charAuthUrl"), "POST");
        task.addHeader("Content-Type", "application/json; charset=utf-8");
        task.addHeader("Accept", "application/json");
        task.setBody(body.toString());
        task.execute(null, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultString) {
                Response response = new Response();
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(resultString);
                        response.resultCode = json.getInt("resultCode");
                        response.resultMessage = json.getString("resultMessage");
                        JSONObject data = json.optJSONObject("resultData");
                        if (data != null) {
                            response.resultData = Utils.toMap(data);
                            if (data.has("accessToken") && data.has("expiresIn") && data.has("userKey")) {
                                CharAuthToken newToken = new CharAuthToken();
                                newToken.accessToken = data.getString("accessToken");
                                newToken.expiresIn = data.getLong("expiresIn");
                                newToken.userKey = data.getString("userKey");
                                token = newToken;
                            }
                        }
                    } catch (JSONException e) {
                        response = new Response();
                        response.resultCode = 196613;
                        response.resultMessage = e.getMessage();
                    }
                } else {
                    response.resultCode = result.getCode();
                    response.resultMessage = result.getMessage();
                }
                Log.APICallback("int CharAuth.execute()", "resultCode : " + response.resultCode
                        + "\nresultMessage : " + response.resultMessage + "\nresultData : " + response.resultData);
                request.callback.onReceived(response);
            }
        });
        return 0;
    }

    /** The token, with empty fields before an answer has issued one. */
    public static CharAuthToken getToken() {
        return token == null ? new CharAuthToken() : token;
    }

    /**
     * One entry per key, as Twitter.getValues does: the token's field of that name (matched
     * ignoring case), or "NotFound" where CharAuth holds none.
     */
    public static Map<String, Object> getValues(Set<String> keySet) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (String key : keySet) {
            Object value = null;
            if (token != null) {
                if (key.equalsIgnoreCase("accessToken")) {
                    value = token.accessToken;
                } else if (key.equalsIgnoreCase("expiresIn")) {
                    value = token.expiresIn;
                } else if (key.equalsIgnoreCase("userKey")) {
                    value = token.userKey;
                }
            }
            values.put(key, value == null || "".equals(value) ? "NotFound" : value);
        }
        return values;
    }
}
