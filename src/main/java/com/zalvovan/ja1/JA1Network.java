/*
 * Sends the code-transfer requests to a server whose base address the caller supplies. The four
 * requests fetch a code, set a code with a password, verify a code and password, and load a player
 * by transfer. Each method appends a fixed path to baseUrl, copies its arguments into a string
 * map, and starts an HttpAsyncTask that asks for JSON. The response reaches the caller only
 * through the given listener, so the methods return before the server answers. Nothing is shared
 * between calls, and this class enforces no order among them.
 */
package com.zalvovan.ja1;

import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class JA1Network {

    private static final String TAG = JA1Network.class.getSimpleName();

    /**
     * getCode and setCode use the same "/transfer/code" path; only GET versus POST tells them
     * apart.
     */
    public static void getCode(String baseUrl, String gameToken, String deviceKey, String playerId, String gameCode, HttpAsyncTask.HttpAsyncTaskListener listener)
    {
        // baseUrl is joined by plain concatenation, so a base ending in a slash yields a double
        // slash before the path.
        String url = baseUrl + "/transfer/code";
        // Every method in this class starts with these four identity fields; setCode and
        // verifyCode add transferCode and password.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("deviceKey", deviceKey);
        params.put("playerId", playerId);
        params.put("gameCode", gameCode);

        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        // This Accept header is the only header each of the four methods sets before executing.
        task.addHeader("Accept", "application/json");
        task.execute(params, listener);
    }

    public static void setCode(String baseUrl, String gameToken, String deviceKey, String playerId,
                               String gameCode, String transferCode, String password,
                               HttpAsyncTask.HttpAsyncTaskListener listener)
    {
        String url = baseUrl + "/transfer/code";
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("deviceKey", deviceKey);
        params.put("playerId", playerId);
        params.put("gameCode", gameCode);
        params.put("transferCode", transferCode);
        params.put("password", password);

        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.addHeader("Accept", "application/json");
        task.execute(params, listener);
    }

    public static void verifyCode(String baseUrl, String gameToken, String deviceKey, String playerId,
                                  String gameCode, String transferCode, String password,
                                  HttpAsyncTask.HttpAsyncTaskListener listener)
    {
        // Sends exactly the same six fields as setCode; only the path /transfer/verify differs.
        String url = baseUrl + "/transfer/verify";
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("deviceKey", deviceKey);
        params.put("playerId", playerId);
        params.put("gameCode", gameCode);
        params.put("transferCode", transferCode);
        params.put("password", password);

        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.addHeader("Accept", "application/json");
        task.execute(params, listener);
    }

    public static void loadPlayerId(String baseUrl, String gameToken, String deviceKey, String playerId,
                                  String gameCode, String transferType, long transferSeq, String transferId, String nmDeviceKey, String codeType,
                                  HttpAsyncTask.HttpAsyncTaskListener listener)
    {
        // The path is /transfer itself, with no suffix, unlike the other three calls.
        String url = baseUrl + "/transfer";
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("deviceKey", deviceKey);
        params.put("playerId", playerId);
        params.put("gameCode", gameCode);
        params.put("transferType", transferType);
        // The map holds only strings, so the sequence number is converted; for example, 42 becomes
        // "42".
        params.put("transferSeq", Long.toString(transferSeq));
        // HashMap accepts null values, so a null transferId, nmDeviceKey or codeType is stored as
        // null rather than rejected here.
        params.put("transferId", transferId);
        params.put("nmDeviceKey", nmDeviceKey);
        params.put("codeType", codeType);

        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.addHeader("Accept", "application/json");
        task.execute(params, listener);
    }
}
