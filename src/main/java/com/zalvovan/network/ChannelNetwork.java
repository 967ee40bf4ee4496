package com.zalvovan.network;

import android.text.TextUtils;

import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel link at the auth server: POST {authUrl}/channel, answered with the resultCode /
 * resultMessage / errorCode JSON.
 */
public class ChannelNetwork {

    /**
     * The channel is named by its code; its name and connected channel ID (which the channel
     * keeps in ChannelDataManager before the link) go along with its private info.
     */
    public static void setChannel(Map<String, String> channelPrivateInfo, String authUrl, String channelCode,
                                  String gameToken, String gameCode, String playerID, String deviceKey,
                                  String targetPlayerID, String androidId,
                                  HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<>();
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            if (TextUtils.equals(channel.getCode(), channelCode)) {
                params.put("channelName", channel.getName());
                params.put("channelID", ChannelDataManager.getConnectedChannelID(
                        ActivityManager.getInstance().getApplicationContext(), channel.getName()));
            }
        }
        params.put("channelPrivateInfo", new JSONObject(channelPrivateInfo).toString());
        params.put("channelCode", channelCode);
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);
        params.put("playerID", playerID);
        params.put("deviceKey", deviceKey);
        params.put("targetPlayerID", targetPlayerID);
        params.put("androidID", androidId);
        new HttpAsyncTask(authUrl + "/channel", "POST").execute(params, listener);
    }

    /**
     * The auth server's answer as TwitterImpl.setChannel reads it: a transport failure is passed
     * on; resultCode 200 is success; another code is 65538, with the server's errorCode as detail
     * code and its codes and message in the text; an answer lacking any of the three is 196613.
     */
    public static Result readAnswer(Result result, String response) {
        if (!result.isSuccess()) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(response);
            int resultCode = json.getInt("resultCode");
            String resultMessage = json.getString("resultMessage");
            int errorCode = json.getInt("errorCode");
            if (resultCode == 200) {
                return new Result(0, "Success");
            }
            return new Result(65538, errorCode, "Zalvovan Auth Server errorCode : " + errorCode
                    + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
        } catch (JSONException e) {
            return new Result(196613, e.getMessage());
        }
    }
}
