/*
 * Sends a platform log entry to the logUrl GMC2 constant as an asynchronous POST with no listener,
 * so neither success nor failure is reported back to the caller.
 */
package com.zalvovan.core;

import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's logs: while Configuration.getUseLog() is on, each is posted to the GMC2
 * constant "logUrl", fire and forget.
 */
public class LogImpl {
    private static final String TAG = LogImpl.class.getSimpleName();
    private static final LogImpl instance = new LogImpl();

    public static LogImpl getInstance() {
        return instance;
    }

    public void sendPlatformLog(int code, int subCode, Map<String, Object> desc) {
        // Nothing is sent when logging is off, or when the GMC2 constants, which sign-in loads,
        // hold no logUrl.
        if (!Configuration.getUseLog()) {
            return;
        }
        SessionImpl session = SessionImpl.getInstance();
        String logUrl = session.getUrl("logUrl");
        if (TextUtils.isEmpty(logUrl)) {
            Log.d(TAG, "no logUrl, log " + code + "/" + subCode + " not sent");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", Configuration.getGameCode());
        // playerID is null before sign-in, and deviceKey is null while no activity is set.
        params.put("playerID", session.getPlayerID());
        params.put("deviceKey", session.getDeviceKey());
        params.put("code", Integer.toString(code));
        params.put("subCode", Integer.toString(subCode));
        // desc is sent as a JSON object string; a null desc leaves the parameter null.
        params.put("desc", desc == null ? null : new JSONObject(desc).toString());
        new HttpAsyncTask(logUrl, "POST").execute(params, null);
    }
}
