/*
 * Bridges Google sign-in, profile and friend queries from Unity-facing static calls to GooglePlus,
 * and turns each callback into an NMGMessage sent through NMGUnityPlayer.sendMessage. Every async
 * method takes a handler number. A value of 0 passes a null listener, so no reply is built. Any
 * other value is captured by the listener and stamped on the reply so the caller can match it to
 * its request. Profiles are flattened into string-keyed maps with the keys playerId, googleId,
 * nickname and profileImageUrl.
 */
package com.zalvovan.unity;

import com.zalvovan.GooglePlus;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NMGGoogleUnity {
	/**
	 * Zalvovan Google Unity Library Version
	 */
	public static final String VERSION = "1.2.0.4000";

	private static final String TAG = NMGGoogleUnity.class.getSimpleName();

	/**
	 * Only forwards the flag to GooglePlus, and the getter below reads it back from there, so this
	 * class keeps no copy of it.
	 */
	public static void nmg_google_setAddPlusScope(boolean add) {
		Log.i(TAG, "nmg_google_setAddPlusScope (add: " + add + ")");

		GooglePlus.setAddPlusScope(add);
	}

	public static boolean nmg_google_getAddPlusScope() {
		Log.i(TAG, "nmg_google_getAddPlusScope");

		return GooglePlus.getAddPlusScope();
	}

	public static void nmg_google_authenticate(final int handlerNum) {
		Log.i(TAG, "nmg_google_authenticate");
		// Handler 0 means the caller wants no reply, so no listener is created and nothing is sent
		// back.
		if (handlerNum == 0) {
			GooglePlus.authenticate(null);
		} else {
			GooglePlus.authenticate(new GooglePlus.AuthenticateListener() {	
				@Override
				public void onAuthenticated(Result result) {
					// The reply carries only the handler number and the Result, with no extra
					// keys.
					NMGMessage message = new NMGMessage(handlerNum, result);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}

	public static void nmg_google_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nmg_google_requestMyProfile");
		if (handlerNum == 0) {
			GooglePlus.requestMyProfile(null);
		} else {
			GooglePlus.requestMyProfile(new GooglePlus.RequestMyProfileListener() {
				@Override
				public void onReceived(Result result, GooglePlus.GooglePlusProfile googleProfile) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					// A null profile is still sent as a null googleProfile entry, so the reply has
					// the key even when no profile came back.
					Map<String, Object> profile = null;
					if (googleProfile != null) {
						profile = new HashMap<String, Object>();
						profile.put("playerId", googleProfile.getPlayerID());
						profile.put("googleId", googleProfile.getGooglePlusID());
						profile.put("nickname", googleProfile.getNickname());
						profile.put("profileImageUrl", googleProfile.getProfileImageURL());
					}
					message.put("googleProfile", profile);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}

	public static void nmg_google_requestFriends(final int handlerNum) {
		Log.i(TAG, "nmg_google_requestFriends");
		if (handlerNum == 0) {
			GooglePlus.requestFriends(null);
		} else {
			GooglePlus.requestFriends(new GooglePlus.RequestFriendsListener() {
				@Override
				public void onReceived(Result result, List<GooglePlus.GooglePlusProfile> appFriendProfileList,
									   List<GooglePlus.GooglePlusProfile> nonAppFriendProfileList) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					// Each list stays null when its source list is null, so the reply tells a
					// missing list (null) apart from one with no friends (an empty list).
					List<Object> appList = null;
					if (appFriendProfileList != null) {
						appList = new ArrayList<Object>();
						for (GooglePlus.GooglePlusProfile profile: appFriendProfileList) {
							Map<String, Object> profileMap = new HashMap<String, Object>();
							profileMap.put("playerId", profile.getPlayerID());
							profileMap.put("googleId", profile.getGooglePlusID());
							profileMap.put("nickname", profile.getNickname());
							profileMap.put("profileImageUrl", profile.getProfileImageURL());
							appList.add(profileMap);
						}
					}
					message.put("appFriendProfileList", appList);
					List<Object> nonAppList = null;
					if (nonAppFriendProfileList != null) {
						nonAppList = new ArrayList<Object>();
						for (GooglePlus.GooglePlusProfile profile: nonAppFriendProfileList) {
							Map<String, Object> profileMap = new HashMap<String, Object>();
							profileMap.put("playerId", profile.getPlayerID());
							profileMap.put("googleId", profile.getGooglePlusID());
							profileMap.put("nickname", profile.getNickname());
							profileMap.put("profileImageUrl", profile.getProfileImageURL());
							nonAppList.add(profileMap);
						}
					}
					message.put("nonAppFriendProfileList", nonAppList);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
}
