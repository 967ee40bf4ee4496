/*
 * Wraps Google sign-in and Play Games friends for the platform, reporting each outcome as a Result
 * to a listener that may be null. authenticate delegates to GooglePlusImpl with the current
 * activity. requestMyProfile reads the cached signed-in account and answers before returning.
 * requestFriends loads the Play Games friend list, then asks the auth server, one friend at a
 * time, which player each friend's Games ID is linked to. All of them take the activity from
 * ActivityManager, and requestFriends also needs the game token of an earlier Session.signIn.
 */
package com.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.googleplus.GooglePlusImpl;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google sign-in and the signed-in account's profile and friends. Friends are split by the auth
 * server into app friends (linked to a player) and the rest.
 */
public class GooglePlus {

    /** Read when a sign-in builds its options: true asks for the PLUS_LOGIN scope that friends need. */
    private static boolean addPlusScope;

    public interface AuthenticateListener {
        void onAuthenticated(Result result);
    }

    public interface RequestMyProfileListener {
        void onReceived(Result result, GooglePlusProfile profile);
    }

    /**
     * A friend whose lookup returned a non-empty player ID goes to appFriendProfileList, every
     * other friend to nonAppFriendProfileList; both lists are null after any failure.
     */
    public interface RequestFriendsListener {
        void onReceived(Result result, List<GooglePlusProfile> appFriendProfileList,
                        List<GooglePlusProfile> nonAppFriendProfileList);
    }

    /**
     * Immutable. playerID is empty for a friend linked to no player. googlePlusID holds the Google
     * account ID for the own profile and the Games player ID for a friend.
     */
    public static class GooglePlusProfile {
        private final String playerID;
        private final String googlePlusID;
        private final String nickname;
        private final String profileImageURL;

        public GooglePlusProfile(String playerID, String googlePlusID, String nickname, String profileImageURL) {
            this.playerID = playerID;
            this.googlePlusID = googlePlusID;
            this.nickname = nickname;
            this.profileImageURL = profileImageURL;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getGooglePlusID() {
            return googlePlusID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        @Override
        public String toString() {
            return "GooglePlusProfile{playerID=" + playerID + ",googlePlusID=" + googlePlusID
                    + ",nickname=" + nickname + ",profileImageURL=" + profileImageURL + "}";
        }
    }

    public static void setAddPlusScope(boolean add) {
        Log.APICalled("void GooglePlus.setAddPlusScope()", "add : " + add);
        addPlusScope = add;
    }

    public static boolean getAddPlusScope() {
        return addPlusScope;
    }

    /** Google sign-in; the listener may be null. */
    public static void authenticate(final AuthenticateListener listener) {
        Log.APICalled("void GooglePlus.authenticate()", "listener : " + listener);

        GooglePlusImpl.getInstance().signIn(ActivityManager.getInstance().getActivity(),
                new GooglePlusImpl.SignInCallback() {
                    @Override
                    public void onSignIn(Result result, GoogleSignInAccount account) {
                        // The account from the callback is not passed on; the other methods read
                        // it again through GoogleSignIn's last signed-in account.
                        Log.APICallback("void GooglePlus.authenticate()", result);
                        if (listener != null) {
                            listener.onAuthenticated(result);
                        }
                    }
                });
    }

    /** The session's player ID with the signed-in Google account's ID, name and photo. */
    public static void requestMyProfile(RequestMyProfileListener listener) {
        Log.APICalled("void GooglePlus.requestMyProfile()", "listener : " + listener);

        GoogleSignInAccount account = signedInAccount();
        Result result;
        GooglePlusProfile profile = null;
        // No activity and no cached Google account both end here, with 196609 and a null profile.
        if (account == null) {
            result = new Result(196609, "Do authenticate first.");
        } else {
            result = new Result(0, "Success");
            // Pairs the platform session's player ID with Google's account data; an account
            // without a photo gives a null image URL.
            profile = new GooglePlusProfile(SessionImpl.getInstance().getPlayerID(), account.getId(),
                    account.getDisplayName(), account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString());
        }
        Log.APICallback("void GooglePlus.requestMyProfile()", result + "\nprofile: " + profile);
        if (listener != null) {
            listener.onReceived(result, profile);
        }
    }

    /**
     * The signed-in account's friends, each looked up at the auth server in turn. Any failure
     * gives null lists.
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        Log.APICalled("void GooglePlus.requestFriends()", "listener : " + listener);

        GoogleSignInAccount account = signedInAccount();
        // Both checks run before any network call, so a failure here reaches the listener
        // synchronously, with null lists.
        if (account == null) {
            respondFriends(listener, new Result(196609, "Do authenticate first."), null, null);
            return;
        }
        // The auth server lookups below need the game's signed-in session; Google sign-in alone is
        // not enough.
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            respondFriends(listener, new Result(196609, "Do sign in first."), null, null);
            return;
        }
        // loadFriends runs asynchronously, and the Tasks API runs these listeners on the main
        // thread by default.
        Games.getPlayersClient(ActivityManager.getInstance().getActivity(), account).loadFriends()
                .addOnSuccessListener(new OnSuccessListener<List<Player>>() {
                    @Override
                    public void onSuccess(List<Player> friends) {
                        lookUpFriends(friends, 0, new ArrayList<GooglePlusProfile>(),
                                new ArrayList<GooglePlusProfile>(), listener);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // 65537 is used only for a failed loadFriends and carries the exception's
                        // message.
                        respondFriends(listener, new Result(65537, e.getMessage()), null, null);
                    }
                });
    }

    private static GoogleSignInAccount signedInAccount() {
        Activity activity = ActivityManager.getInstance().getActivity();
        // getLastSignedInAccount returns the cached account or null without a network call.
        return activity == null ? null : GoogleSignIn.getLastSignedInAccount(activity);
    }

    /**
     * Looks friends up one at a time: each answer's callback starts the request for index + 1, so
     * within one call the requests never overlap and each group keeps the friends' order. Three
     * friends give three sequential GETs, then a report on the call where index is 3. The first
     * failure stops the chain and drops the friends already sorted.
     */
    private static void lookUpFriends(final List<Player> friends, final int index,
                                      final List<GooglePlusProfile> appFriends,
                                      final List<GooglePlusProfile> nonAppFriends,
                                      final RequestFriendsListener listener) {
        // This also covers an empty friend list: index 0 equals size 0, so success with two empty
        // lists is reported without any request.
        if (index == friends.size()) {
            respondFriends(listener, new Result(0, "Success"), appFriends, nonAppFriends);
            return;
        }
        final Player friend = friends.get(index);
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelName", GooglePlusImpl.getInstance().getName());
        params.put("channelID", friend.getPlayerId());
        new HttpAsyncTask(SessionImpl.getInstance().getUrl("authUrl") + "/channel/player", "GET").execute(params,
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if (!result.isSuccess()) {
                            respondFriends(listener, result, null, null);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            // A successful transport can still carry a server error: any
                            // resultCode other than 200 ends the chain with 65538 and the server's
                            // code and message.
                            if (json.getInt("resultCode") != 200) {
                                respondFriends(listener, new Result(65538, "Zalvovan Auth Server resultCode : "
                                        + json.getInt("resultCode") + ", resultMessage : "
                                        + json.getString("resultMessage")), null, null);
                                return;
                            }
                            // An empty player ID: the friend's Google ID is linked to no player.
                            String playerID = json.getString("playerID");
                            GooglePlusProfile profile = new GooglePlusProfile(playerID, friend.getPlayerId(),
                                    friend.getDisplayName(), friend.getIconImageUrl());
                            (playerID.isEmpty() ? nonAppFriends : appFriends).add(profile);
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks resultCode, resultMessage or
                            // playerID, ends here as 196613.
                            respondFriends(listener, new Result(196613, e.getMessage()), null, null);
                            return;
                        }
                        lookUpFriends(friends, index + 1, appFriends, nonAppFriends, listener);
                    }
                });
    }

    /**
     * Every requestFriends path ends here exactly once, so the outcome is logged once and the
     * listener is called at most once.
     */
    private static void respondFriends(RequestFriendsListener listener, Result result,
                                       List<GooglePlusProfile> appFriends, List<GooglePlusProfile> nonAppFriends) {
        Log.APICallback("void GooglePlus.requestFriends()",
                result + "\nappFriends: " + appFriends + "\nnonAppFriends: " + nonAppFriends);
        if (listener != null) {
            listener.onReceived(result, appFriends, nonAppFriends);
        }
    }
}
