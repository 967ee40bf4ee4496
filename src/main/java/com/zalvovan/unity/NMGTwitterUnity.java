/*
 * Wraps the Twitter class for Unity: requestMyProfile reports the profile asynchronously as an
 * NMGMessage, while getValues answers synchronously with a JSON string.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Twitter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGTwitterUnity {

	private static final String TAG = NMGTwitterUnity.class.getSimpleName();
	public static final String VERSION = "2.0.0.4300.1";

	public static void nmg_twitter_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nmg_twitter_requestMyProfile");

		// A handlerNum of 0 means there is no Unity handler, so the request runs without a
		// listener and its outcome is not reported.
		if (handlerNum == 0) {
			Twitter.requestMyProfile(null);
		} else {
			Twitter.requestMyProfile(new Twitter.RequestMyProfileListener() {
				@Override
				public void onReceived(Result result, Twitter.TwitterProfile twitterProfile) {
					NMGMessage message = new NMGMessage(handlerNum, result);

					Map<String, Object> profileMap = null;
					if (twitterProfile != null) {
						profileMap = new HashMap<>();
						profileMap.put("playerId", twitterProfile.getPlayerID());
						profileMap.put("twitterId", twitterProfile.getTwitterID());
						profileMap.put("nickname", twitterProfile.getNickname());
						profileMap.put("profileImageURL", twitterProfile.getProfileImageURL());
						profileMap.put("formattedScreenName", twitterProfile.getFormattedScreenName());
					}
					// A null profile still sends the message, with "twitterProfile" mapped to
					// null, so Unity gets the Result either way.
					message.put("twitterProfile", profileMap);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}

	/**
	 * Takes a JSON array of keys and returns a JSON object of the values Twitter.getValues finds.
	 * Each element is converted to a string and duplicates collapse, so ["a",1,"a"] asks for "a"
	 * and "1". Bad JSON leaves the set with the keys read so far, and a null map returns "{}".
	 */
	public static String nmg_twitter_getValues(String keysJson) {
		Log.i(TAG, "nmg_twitter_getValues. keys: " + keysJson);

		Set<String> keys = new HashSet<>();
		try {
			JSONArray jsonArray = new JSONArray(keysJson);
			for(int i = 0; i< jsonArray.length(); ++i) {
				keys.add(jsonArray.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> valueMap = Twitter.getValues(keys);
		JSONObject valuesJson = new JSONObject();
		if (valueMap != null) {
			for (String key : valueMap.keySet()) {
				try {
					valuesJson.put(key, valueMap.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG, valuesJson.toString());

		return valuesJson.toString();
	}
}
