package com.zalvovan.unity;

import com.zalvovan.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message for Unity: a JSON object with the handler number that Unity registered, the Result
 * when there is one, and each value put (maps and lists become JSON objects and arrays).
 */
public class NMGMessage {
    private final JSONObject json = new JSONObject();

    public NMGMessage(int handlerNum) {
        put("handlerNum", handlerNum);
    }

    public NMGMessage(int handlerNum, Result result) {
        this(handlerNum);
        if (result != null) {
            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("domain", result.getDomain());
                resultJSON.put("code", result.getCode());
                resultJSON.put("detailCode", result.getDetailCode());
                resultJSON.put("message", result.getMessage());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            put("result", resultJSON);
        }
    }

    public void put(String key, Object value) {
        try {
            json.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
