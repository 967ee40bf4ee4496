/*
 * Bridges CharAuth calls from the Unity layer to the CharAuth API, converting JSON strings in and
 * out. nmg_charauth_execute parses the params string into a map and wraps it in a Request. It
 * returns CharAuth.execute's code at once, while the result arrives later through a callback that
 * packs it into an NMGMessage for the given handler number. nmg_charauth_getToken and
 * nmg_charauth_getValues are synchronous reads that return their answers as JSON object strings.
 */
package com.zalvovan.unity;

import com.zalvovan.CharAuth;
import com.zalvovan.Log;
import com.zalvovan.charauth.Callback;
import com.zalvovan.charauth.CharAuthToken;
import com.zalvovan.charauth.Request;
import com.zalvovan.charauth.Response;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGCharAuthUnity {

    private static final String TAG = NMGCharAuthUnity.class.getSimpleName();
    public static final String VERSION = "1.0.0.4101.1";

    /**
     * CharAuth 요청
     *
     * @param action      요청 action
     * @param params      요청 파라미터 (json string)
     * @param handlerNum  call back ID
     * @return CharAuth.execute 결과
     */
    public static int nmg_charauth_execute(final int action, final String params, final int handlerNum) {
        Log.i(TAG, "nmg_charauth_execute. action: " + action + ", params: " + params);

        // Starts as an empty map so that malformed params still produce a request instead of
        // aborting; e.g. params "abc" logs the parse error and sends the action with no
        // parameters.
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(params);
            map = Utils.toMap(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request();
        request.action = action;
        request.params = map;
        // The callback serializes the response as resultCode, resultMessage and optional
        // resultData and posts it to the handler identified by handlerNum; a null response sends
        // no message, so the caller never hears back in that case.
        request.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (null != response) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("resultCode", response.resultCode);
                        jsonObject.put("resultMessage", response.resultMessage);

                        // resultData is copied entry by entry into a nested object and is left out
                        // entirely when null.
                        if (null != response.resultData) {
                            JSONObject data = new JSONObject();
                            for (String key : response.resultData.keySet()) {
                                data.put(key, response.resultData.get(key));
                            }
                            jsonObject.put("resultData", data);
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    NMGMessage msg = new NMGMessage(handlerNum);
                    msg.put("response", jsonObject);

                    NMGUnityPlayer.sendMessage(msg);
                }
            }
        };

        return CharAuth.execute(request);
    }

    /**
     * CharAuth 토큰 정보를 반환
     *
     * @return accessToken, expiresIn, userKey
     */
    public static String nmg_charauth_getToken() {
        Log.i(TAG, "nmg_charauth_getToken");
        CharAuthToken token = CharAuth.getToken();
        // With org.json, putting a null value removes the key, so a null token field is simply
        // absent from the returned string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", token.accessToken);
            jsonObject.put("expiresIn", token.expiresIn);
            jsonObject.put("userKey", token.userKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * 요청한 key 에 해당하는 CharAuth 값을 반환
     *
     * @param keys 조회할 key 목록 (json array string)
     * @return key, value 를 담은 json string
     */
    public static String nmg_charauth_getValues(String keys) {
        Log.i(TAG, "nmg_charauth_getValues. keys: " + keys);

        // A set, so a key repeated in the array is requested once; each element is turned into a
        // string, so [1, "a"] requests "1" and "a". Input that fails to parse leaves the set
        // empty.
        Set<String> set = new HashSet<>();
        try {
            JSONArray array = new JSONArray(keys);

            for (int i = 0; i < array.length(); ++i) {
                set.add(array.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> values = CharAuth.getValues(set);
        JSONObject data = new JSONObject();
        // A null result yields "{}"; a key whose put fails is skipped while the other keys are
        // kept.
        if (null != values) {
            for (String key : values.keySet()) {
                try {
                    data.put(key, values.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, data.toString());
        return data.toString();
    }
}
