/*
 * Connects a game's account system to Twitter sign-in through a channel plug-in interface, exposed
 * as one lazily created instance. signIn checks for a stored OAuth token and secret: if both exist
 * it re-verifies them through the private autoSignIn, otherwise it runs the OAuth 1.0a-style flow
 * of request token, a web dialog where the user authorizes, and access-token exchange, keeping
 * token, secret and user id in TwitterDataManager session values. A successful sign-in is handed
 * to ChannelManager to look up the player by Twitter user id, and failures go back to the caller's
 * listener as Results. setChannel sends the stored channel token and id to the auth server through
 * ChannelNetwork. signOut clears both the ChannelDataManager entries and the session values.
 * requestMyProfile uses the stored id and tokens to fetch and cache profile fields, reporting on
 * the UI thread when an activity exists.
 */
package com.zalvovan.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Twitter;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.twitter.uiview.TwitterDialog;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only instance is built by the private constructor, through the holder class on the first
 * getInstance call. twitterDialog is the only instance field that changes after construction.
 */
public class TwitterImpl implements IChannel {
    /**
     * isNewVersion compares this against the version saved by TwitterDataManager, so changing it
     * makes the next signIn or autoSignIn send a new-version log exactly once.
     */
    public static final String                           VERSION            = "2.0.1.4300.1";

    /**
     * signIn appends force_login=false and the request token to this address to build the page
     * shown in TwitterDialog.
     */
    private static final String                          WEB_AUTH_URL       = "https://api.twitter.com/oauth/authorize";
    /**
     * These are lookup names passed to Utils.getMetaDataString by getConsumerKey and
     * getConsumerSecret, not the credentials themselves.
     */
    private static final String                          TWITTER_CONSUMER_KEY     = "twitter.consumer.key";
    private static final String                          TWITTER_CONSUMER_SECRET  = "twitter.consumer.secret";

    private static final String TAG                                 = TwitterImpl.class.getName();

	/**
	 * Replaced each time signIn reaches the authorization step; only the most recent dialog is
	 * kept here for twitterDialogClose.
	 */
	private TwitterDialog twitterDialog;

    /**
     * Does nothing before the first sign-in has created a dialog, or when the dialog is already
     * hidden.
     */
    public void twitterDialogClose(){
        if (twitterDialog != null && twitterDialog.isShowing()){
            twitterDialog.dismiss();
        }
    }

    @Override
	public String getName() {
		return "Twitter";
	}

	@Override
	public String getCode() {
		// Sent as the channel code argument of ChannelNetwork.setChannel in setChannel.
		return "12";
	}

	@Override
	public String getIdKey() {
		return "twitterKey";
	}

	@Override
	public boolean provideOption() {
		return true;
	}

	@Override
	public boolean provideCancelOption() {
		return true;
	}	

	@Override
	public boolean checkConfiguration() {
		return true;
	}
	
	@Override
	public void initialize() {
	}

	@Override
	public void print() {
		
	}

	/**
	 * Chooses between re-verifying stored tokens and a full interactive sign-in, then asks
	 * ChannelManager for the player linked to the Twitter user id. Any failure reaches
	 * connectToChannelListener with an empty player list.
	 */
	@Override
	public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
		
		// isNewVersion also saves the current version, so this log goes out only on the first
		// sign-in after VERSION changes.
		if(isNewVersion(ActivityManager.getInstance().getApplicationContext())){
            String kitName = "Twitter";
            String version = TwitterImpl.VERSION;
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            TwitterLog.sendNewVersion(kitName,version,gameCode);
		}

        final Activity activity = ActivityManager.getInstance().getActivity();
		
		// Both token and secret must be non-empty to take the stored-token path; a token saved
		// without its secret falls through to the full sign-in.
		if(!TextUtils.isEmpty(TwitterDataManager.getSessionValue(activity, "authToken"))
				&& !TextUtils.isEmpty(TwitterDataManager.getSessionValue(activity, "authTokenSecret"))){

			autoSignIn(activity, new AutoSignInCallback(){
				@Override
				public void onSignIn(Result result) {
					if(result.isSuccess()){
						// The stored-token path reads the user id from the session value "userId"
						// and, unlike the full path, does not rewrite the ChannelDataManager
						// entries.
						ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), TwitterDataManager.getSessionValue(activity, "userId"), connectToChannelListener);
					} else {
						connectToChannelListener.onConnect(result, new ArrayList<>());
					}
				}
			});
			
		} else {

			signIn(activity, new SignInCallback(){
				@Override
				public void onSignIn(Result result, String userKey, String accessToken) {
					if(result.isSuccess()){
						// The id and token are saved before the player lookup so that a later
						// setChannel can read them back from ChannelDataManager.
						ChannelDataManager.setConnectedChannelID(activity, getName(), userKey);
						ChannelDataManager.setChannelToken(activity, getName(), accessToken);
						ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userKey, connectToChannelListener);
					} else {
						connectToChannelListener.onConnect(result, new ArrayList<>());
					}
				}
			});
		}
	}
	
	/**
	 * Re-verifies only the stored tokens and reports the outcome together with the channel name;
	 * it does no player lookup. With nothing stored, the private autoSignIn still runs, using
	 * whatever TwitterDataManager returns for the missing values.
	 */
	@Override
	public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {

		if(isNewVersion(ActivityManager.getInstance().getApplicationContext())){
            String kitName = "Twitter";
            String version = TwitterImpl.VERSION;
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            TwitterLog.sendNewVersion(kitName,version,gameCode);
		}
		
		Activity activity = ActivityManager.getInstance().getActivity();
		
		autoSignIn(activity, new AutoSignInCallback(){
			@Override
			public void onSignIn(Result result) {
				if(result.isSuccess()){
					Log.d(TAG, "Twitter, autoSignIn is succeed.");
				} else {
					Log.d(TAG, "Twitter, auto signIn is failed.");
				}
				channelSignInListener.onChannelSignIn(result, getName());
			}
		});
	}

	
	/**
	 * Clears the ChannelDataManager id and token first, then the Twitter session values through
	 * the private signOut, which always reports success. A null listener is accepted and simply
	 * not called.
	 */
	@Override
	public void signOut(final Session.DisconnectFromChannelListener listener) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		ChannelDataManager.setConnectedChannelID(context, getName(), null);
		ChannelDataManager.setChannelToken(context, getName(), null);
		
		signOut(new SignOutListener(){
			@Override
			public void onSignOut(Result result) {
				if(listener != null){
					listener.onDisconnect(result);
				}
			}
		});
	}
	
	/**
	 * Links the signed-in Twitter account to a player on the auth server. The token and id come
	 * from what signIn saved and are put into the map even if they are null because no sign-in has
	 * happened.
	 */
	@Override
	public void setChannel(final String playerID, final String targetPlayerID, final String gameToken, 
			final Session.ConnectToChannelListener connectToChannelListener) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		String channelToken = ChannelDataManager.getChannelToken(context, getName());
		String userChannelId = ChannelDataManager.getConnectedChannelID(context, getName());
		
    	Map<String, String> channelPrivateInfo = new HashMap<String, String>();
    	channelPrivateInfo.put("channelAccessToken", channelToken);
    	channelPrivateInfo.put("twitterUserId", userChannelId);
    	
    	HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {

                // A successful HTTP result still depends on the JSON body: resultCode 200 becomes
                // Result(0, "Success"), and any other code becomes an error whose message includes
                // all three fields. For example,
                // {"resultCode":401,"resultMessage":"x","errorCode":5} gives "... errorCode : 5,
                // resultCode : 401, resultMessage : x".
                public void onReceive(Result result, String resultString) {
                    if(result.isSuccess()){
                       
                        Result connectResult = null;
                        
                        JSONObject json;
                        try {
                            json = new JSONObject(resultString);
                            
                            // getInt and getString throw when a key is missing, so even a reply
                            // with resultCode 200 but no errorCode is reported through the
                            // JSONException branch.
                            int resultCode = json.getInt("resultCode");
                            String resultMessage = json.getString("resultMessage");
                            int errorCode = json.getInt("errorCode");
                            
                            if(resultCode == 200){
                            	connectResult = new Result(0, "Success");
                            }else{
                                String message = "Zalvovan Auth Server " + 
                                        "errorCode : " + errorCode  + 
                                        ", resultCode : " + resultCode +
                                        ", resultMessage : " + resultMessage;
                            	connectResult = new Result(65538, message);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            connectResult = new Result(196613, e.getMessage());
                        }
                        
                        // The player list is always empty here; only the Result tells the caller
                        // whether linking worked.
                        connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                        
                    }else{
                        connectToChannelListener.onConnect(result, new ArrayList<>());
                    }
                }
            };
        
        // The server address comes from the session's URL table under "authUrl"; game code, device
        // key and Android ID identify the caller to the server.
        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String nmGameCode = Configuration.getGameCode();
        String nmDeviceKey = SessionImpl.getInstance().getDeviceKey();

        String androidId = Utils.getAndroidID(context);
        
        ChannelNetwork.setChannel(channelPrivateInfo, authUrl, 
                getCode(), gameToken, nmGameCode, playerID, 
                nmDeviceKey, targetPlayerID, androidId,
                httpAsyncTaskListener);
	}

	@Override
	public void onResume() {
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
	    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Returns true and saves VERSION when the stored version differs, so a second call returns
	 * false until VERSION changes again. Expects TwitterDataManager.getVersion to return a
	 * non-null string, because equals is called on it.
	 */
	boolean isNewVersion(Context context) {
		boolean newVersion = false;
		String version = TwitterDataManager.getVersion(context);
		if(!version.equals(TwitterImpl.VERSION)) {			
			TwitterDataManager.setVersion(context, TwitterImpl.VERSION);
			newVersion = true;
		}
		return newVersion;
	}
	
	/**
	 * Checks the stored token and secret with verifyCredentials, passing the verifier stored under
	 * "oauth_verifier". On success it stores the reply's id_str and forwards verifyResult
	 * unchanged. A missing id_str, or a body that is not JSON, produces an error Result instead.
	 */
	private void autoSignIn(Activity activity, final AutoSignInCallback autoSignInCallback) {
		Log.v(TAG, "autoSignIn");
		
		// Without an activity there is no context for reading session values or consumer
		// credentials, so it reports an error, but only when a callback was supplied.
		if(activity == null) {
			Log.e(TAG, "Check your parameter on 'activity'");
			if(autoSignInCallback != null) {
				Result result = new Result(196610, "Check your parameter on 'activity'");
				autoSignInCallback.onSignIn(result);
			}
		}
		
		else {			
			TwitterNetwork twitterNetwork = new TwitterNetwork(getConsumerKey(activity), getConsumerSecret(activity),
					TwitterDataManager.getSessionValue(activity, "authToken"),
					TwitterDataManager.getSessionValue(activity, "authTokenSecret"));
			
			twitterNetwork.verifyCredentials(TwitterDataManager.getSessionValue(activity, "oauth_verifier"), 
				new TwitterNetwork.TwitterNetworkCallback() {
                    @Override
                    public void onReceived(Result verifyResult, String resultString) {

                        if (verifyResult.isSuccess()) {

                            if (!TextUtils.isEmpty(resultString)) {

                                try {
                                    JSONObject resultJson = new JSONObject(resultString);

                                    // optString returns an empty string for a missing key, so a
                                    // missing id_str and an empty one both reach the error branch.
                                    if (!TextUtils.isEmpty(resultJson.optString("id_str"))) {
                                        TwitterDataManager.setSessionValue(activity,
                                                "id_str", resultJson.optString("id_str"));
                                    }
                                    else {
                                        Result result = new Result(65537, -902102,
                                                "user_id is empty " + resultString);
                                        autoSignInCallback.onSignIn(result);
                                        return;
                                    }

                                    autoSignInCallback.onSignIn(verifyResult);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                    Result result = new Result(196613, -902004, e.getMessage());
                                    autoSignInCallback.onSignIn(result);
                                }
                            }
                        }
                        else {
                            Result result = verifyResult;

                            // A failure with code 65539 is rebuilt with the same code and message
                            // plus detail code -902101; every other failure is passed through as
                            // it is.
                            if (result.getCode() == 65539) {
                                result = new Result(65539, -902101, result.getMessage());
                            }

                            autoSignInCallback.onSignIn(result);
                        }
                    }
                });
		}

	}

	public interface AutoSignInCallback {
		void onSignIn(Result result);
	}

	/**
	 * Runs the interactive sign-in in three chained network calls: request token, user
	 * authorization in TwitterDialog, then access-token exchange. The callback receives the user
	 * id and access token only on full success; every failure passes null for both, with a
	 * negative detail code saying which step failed.
	 */
	private void signIn(final Activity activity, final SignInCallback signinCallback) {
		if(activity == null) {
			Log.e(TAG, "Check your parameter on 'activity'");
			if(signinCallback != null) {
				Result result = new Result(196610, -901003, "Check your parameter on 'activity'");
				signinCallback.onSignIn(result, null, null);
			}
		} else {
			
			// No token or secret exists yet, so the request-token call is signed with the consumer
			// credentials alone.
			TwitterNetwork tn = new TwitterNetwork(getConsumerKey(activity), getConsumerSecret(activity), null, null);
			tn.requestToken(new TwitterNetwork.TwitterNetworkCallback() {

                @Override
                public void onReceived(Result requestTokenResult, String resultString) {
                    if (requestTokenResult.isSuccess()) {
                        Map<String, String> resultMap = new HashMap<String, String>();

                        if (!TextUtils.isEmpty(resultString)) {
                            // For example,
                            // "oauth_token=abc&oauth_token_secret=def&oauth_callback_confirmed=true"
                            // yields a three-entry map.
                            resultMap = parseResult(resultString);

                            if (TextUtils.isEmpty(resultMap.get("oauth_token"))) {
                                Result result = new Result(65537, -901102,
                                        "oauth_token is empty. " + resultString);

                                signinCallback.onSignIn(result, null, null);
                            }
                            else if (TextUtils.isEmpty(resultMap.get("oauth_callback_confirmed"))) {
                                Result result = new Result(65537, -901112,
                                        "oauth_callback_confirmed is empty. " + resultString);

                                signinCallback.onSignIn(result, null, null);
                            }
                            else if (!resultMap.get("oauth_callback_confirmed").equalsIgnoreCase("true")) {

                                String gameCode = ConfigurationImpl.getInstance().getGameCode();
                                Result result = new Result(65537, -901103,
                                        "callback confirm failed. add callback URL in twitter console " +
                                                "nm" + gameCode + "://nmwebview/twittercallback");

                                signinCallback.onSignIn(result, null, null);
                            }
                            else {
                                int theme = Configuration.UIVIEW_DEFAULT_THEME;
                                final String token = resultMap.get("oauth_token");
                                // With token "abc" this gives
                                // ".../oauth/authorize?force_login=false&oauth_token=abc".
                                String url = WEB_AUTH_URL + "?force_login=false&oauth_token=" + token;

                                // onResponse receives the authorization reply string from the web
                                // page; onClosed turns a user-closed dialog into a cancel Result
                                // with detail code -901104.
                                twitterDialog = new TwitterDialog(activity, theme, url, new TwitterWebViewListener() {

                                    @Override
                                    public void onResponse(Result authResult, String resultString) {
                                        Log.d(TAG, "result : " + authResult.getCode() + ", " + authResult.getMessage());

                                        if (authResult.isSuccess()) {
                                            Map<String, String> resultMap = parseResult(resultString);

                                            // The token returned by the authorization page must
                                            // match the request token from the first step,
                                            // case-insensitively, or the flow stops before the
                                            // exchange.
                                            if (!resultMap.get("oauth_token").equalsIgnoreCase(token)) {
                                                Result result = new Result(65537, -901107,
                                                        "requestToken and verifierToken are different.");
                                                signinCallback.onSignIn(result, null, null);
                                                return;
                                            }

                                            // The exchange is signed with the authorized request
                                            // token and no secret, and sends the oauth_verifier
                                            // from the web page's reply.
                                            TwitterNetwork twitterNetwork = new TwitterNetwork(getConsumerKey(activity), getConsumerSecret(activity),
                                                    resultMap.get("oauth_token"), null);

                                            twitterNetwork.accessToken(resultMap.get("oauth_verifier"), new TwitterNetwork.TwitterNetworkCallback() {
                                                @Override
                                                public void onReceived(Result accessTokenResult, String resultString) {
                                                    if (accessTokenResult.isSuccess()) {

                                                        Map<String, String> resultMap = parseResult(resultString);
                                                        // Starts as success. The first missing field reports
                                                        // its error and stops the chain; the fields checked
                                                        // before it are already stored. screen_name is
                                                        // checked but never stored.
                                                        Result result = new Result(0, "Success");

                                                        if (TextUtils.isEmpty(resultMap.get("oauth_token"))) {
                                                            result = new Result(65537, -901110,
                                                                    "oauth_token is empty. " + resultString);
                                                            signinCallback.onSignIn(result, null, null);
                                                            return;
                                                        }
                                                        else {
                                                            TwitterDataManager.setSessionValue(activity, "authToken", resultMap.get("oauth_token"));
                                                        }

                                                        if (TextUtils.isEmpty(resultMap.get("oauth_token_secret"))) {
                                                            result = new Result(65537, -901114,
                                                                    "oauth_token_secret is empty. " + resultString);
                                                            signinCallback.onSignIn(result, null, null);
                                                            return;
                                                        }
                                                        else {
                                                            TwitterDataManager.setSessionValue(activity, "authTokenSecret", resultMap.get("oauth_token_secret"));
                                                        }

                                                        if (TextUtils.isEmpty(resultMap.get("user_id"))) {
                                                            result = new Result(65537, -901115,
                                                                    "user_id is empty. " + resultString);
                                                            signinCallback.onSignIn(result, null, null);
                                                            return;
                                                        }
                                                        else {
                                                            TwitterDataManager.setSessionValue(activity, "userId", resultMap.get("user_id"));
                                                        }

                                                        if (TextUtils.isEmpty(resultMap.get("screen_name"))) {
                                                            result = new Result(65537, -901116,
                                                                    "screen_name is empty. " + resultString);
                                                            signinCallback.onSignIn(result, null, null);
                                                            return;
                                                        }

                                                        // user_id becomes the userKey and oauth_token the
                                                        // accessToken; the public signIn stores both in
                                                        // ChannelDataManager before the player lookup.
                                                        signinCallback.onSignIn(result, resultMap.get("user_id"), resultMap.get("oauth_token"));
                                                    }
                                                    else {
                                                        Result result = accessTokenResult;

                                                        // Same rewrap rule as the other steps: code 65539
                                                        // gets detail code -901108, and any other failure is
                                                        // forwarded unchanged.
                                                        if (accessTokenResult.getCode() == 65539) {
                                                            result = new Result(65539, -901108, accessTokenResult.getMessage());
                                                        }

                                                        signinCallback.onSignIn(result, null, null);
                                                    }
                                                }

                                            });
                                        }
                                        else {
                                            signinCallback.onSignIn(authResult, null, null);
                                        }
                                    }

                                    @Override
                                    public void onClosed() {
                                        Result result = new Result(131073, -901104,
                                                "user canceled signIn.");
                                        signinCallback.onSignIn(result, null, null);
                                    }
                                });

                                twitterDialog.show();
                            }
                        }
                        else {
                            // A successful request-token call with an empty body is reported as a
                            // missing oauth_token, using the same detail code as the parsed case
                            // above.
                            Result result = new Result(65537, -901102,
                                    "oauth_token is empty. " + resultString);
                            signinCallback.onSignIn(result, null, null);
                        }
                    }
                    else {
                        Result result = requestTokenResult;

                        // A request-token failure with code 65539 gets detail code -901101; all
                        // others pass through.
                        if (requestTokenResult.getCode() == 65539) {
                            result = new Result(65539, -901101, requestTokenResult.getMessage());
                        }
                        signinCallback.onSignIn(result, null, null);
                    }
                }
            });
		}
	}
	
	public interface SignInCallback {
		void onSignIn(Result result, String userKey, String accessToken);
	}
	
	
	/**
	 * Session values are cleared only when an activity is available, yet success is reported
	 * either way. The listener is called directly, so it must be non-null; the public signOut
	 * always passes one.
	 */
	private void signOut(SignOutListener signOutListener) {

        Activity activity = ActivityManager.getInstance().getActivity();

        if(activity != null){
            TwitterDataManager.clearSessionValue(activity);
        }

        Result result = new Result(0, "Success");

        signOutListener.onSignOut(result);
	}

	public interface SignOutListener {
        void onSignOut(Result result);
    }

	
	/**
	 * Requires a stored "userId"; otherwise it answers at once with an empty profile. It fetches
	 * that user with the stored tokens and checks id_str, name, profile_image_url and screen_name
	 * in that order, storing each as it passes. The first missing field ends with its own detail
	 * code and an empty profile, leaving the fields before it already stored.
	 */
	public void requestMyProfile(final Activity activity, final Twitter.RequestMyProfileListener listener) {

		if (TextUtils.isEmpty(TwitterDataManager.getSessionValue(activity, "userId"))) {
			Result result = new Result(196609, -903106, "TwitterID is null");
			responseRequestMyProfile(listener, result, new Twitter.TwitterProfile());
		}
		else {		
			
			TwitterNetwork twitterNetwork = new TwitterNetwork(getConsumerKey(activity), getConsumerSecret(activity),
					TwitterDataManager.getSessionValue(activity, "authToken"),
					TwitterDataManager.getSessionValue(activity, "authTokenSecret"));
	
			twitterNetwork.userShow(TwitterDataManager.getSessionValue(activity, "userId"), 
					new TwitterNetwork.TwitterNetworkCallback() {
                        @Override
                        public void onReceived(Result userShowResult, String resultString) {
                            if (userShowResult.isSuccess()) {

                                if (!TextUtils.isEmpty(resultString)) {

                                    try {
                                        JSONObject resultJson = new JSONObject(resultString);
                                        Result result = new Result(0, "Success");

                                        if (!TextUtils.isEmpty(resultJson.optString("id_str"))) {
                                            TwitterDataManager.setSessionValue(activity,
                                                "id_str", resultJson.optString("id_str"));

                                            if (!TextUtils.isEmpty(resultJson.optString("name"))) {
                                                TwitterDataManager.setSessionValue(activity, "name", resultJson.optString("name"));

                                                if (!TextUtils.isEmpty(resultJson.optString("profile_image_url"))) {
                                                    TwitterDataManager.setSessionValue(activity, "profile_image_url",
                                                        resultJson.optString("profile_image_url"));

                                                    if (!TextUtils.isEmpty(resultJson.optString("screen_name"))) {
                                                        TwitterDataManager.setSessionValue(activity, "screen_name", resultJson.optString("screen_name"));

                                                        // The profile is built from the stored values,
                                                        // taking the id from "userId" rather than the id_str
                                                        // just saved, plus the current player ID from
                                                        // SessionImpl.
                                                        Twitter.TwitterProfile profile = new Twitter.TwitterProfile(SessionImpl.getInstance().getPlayerID(), 
                                                                TwitterDataManager.getSessionValue(activity, "userId"),
                                                                TwitterDataManager.getSessionValue(activity, "name"), 
                                                                TwitterDataManager.getSessionValue(activity, "profile_image_url"), 
                                                                TwitterDataManager.getSessionValue(activity, "screen_name"));
                                                        responseRequestMyProfile(listener, result, profile);
                                                    }
                                                    else {
                                                        result = new Result(65537, -903105, 
                                                            "screen_name is empty. " + resultString);
                                                        responseRequestMyProfile(listener, result, new Twitter.TwitterProfile());
                                                    }
                                                }
                                                else {
                                                    result = new Result(65537, -903104, 
                                                        "profile_image_url is empty. " + resultString);
                                                    responseRequestMyProfile(listener, result, new Twitter.TwitterProfile());
                                                }
                                            }
                                            else {
                                                result = new Result(65537, -903103, 
                                                    "name is empty. " + resultString);
                                                responseRequestMyProfile(listener, result, new Twitter.TwitterProfile());
                                            }
                                        }
                                        else {
                                            result = new Result(65537, -903102, 
                                                "id is empty. " + resultString);

                                            responseRequestMyProfile(listener, result, new Twitter.TwitterProfile());
                                        }

                                    }
                                    catch (JSONException e) {
                                        Result result = new Result(196613, -903004, e.getMessage());
                                        responseRequestMyProfile(listener, result, new Twitter.TwitterProfile());
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    // An empty success body uses the same detail code as a missing
                                    // id_str.
                                    Result result = new Result(65537, -903102,
                                        "id is empty. " + resultString);
                                    responseRequestMyProfile(listener, result, new Twitter.TwitterProfile());
                                }
                            }
                            else {
                                // On failure, a non-empty body becomes the message of a Result
                                // with the "TWITTER_DOMAIN" domain; otherwise the network result's
                                // message is reused under code 65537.
                                if (!TextUtils.isEmpty(resultString)) {
                                    Result result = new Result("TWITTER_DOMAIN", 65537, resultString);
                                    responseRequestMyProfile(listener, result, new Twitter.TwitterProfile());
                                }
                                else {
                                    Result result = new Result(65537, userShowResult.getMessage());
                                    responseRequestMyProfile(listener, result, new Twitter.TwitterProfile());
                                }
                            }
                        }
                    });
		}
	}

    /**
     * Delivers the profile result on the UI thread when an activity is available. Without one the
     * listener runs directly on whatever thread the network callback used.
     */
    private void responseRequestMyProfile(final Twitter.RequestMyProfileListener listener, final Result result, final Twitter.TwitterProfile profile) {

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            listener.onReceived(result, profile);
        }
        else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(result, profile);
                }
            });
        }

    }
	
	
	/**
	 * Implemented inside signIn and handed to TwitterDialog, which reports either an authorization
	 * reply or the user closing the dialog.
	 */
	public interface TwitterWebViewListener {
		void onResponse(Result result, String resultString);
		void onClosed();
	}

	// Splits a "key=value&key=value" response into a map; pairs without exactly one '=' are skipped
	private Map<String, String> parseResult(String result) {
		Map<String, String> resultMap = new HashMap<String, String>();

		// An empty input splits into one empty piece with no '=', so the map comes back empty.
		String[] arrResult = result.split("&");
		for(String str : arrResult) {
			String[] arrStr = str.split("=");
			if(arrStr.length == 2) {
				// If a key appears twice, the later pair overwrites the earlier one.
				resultMap.put(arrStr[0], arrStr[1]);
			}
		}
		
		return resultMap;
	}
	
	 @SuppressWarnings("unused")
     private String getIoFabricApikey(Context context) {
        String key = "";
        if (context == null) {
            Log.e(TAG, "context is null");
            key = null;
        }
        return key;
    }

    /**
     * Returns null and logs when context is null, otherwise the meta-data value. The result is
     * passed to every TwitterNetwork this class creates.
     */
    public String getConsumerKey(Context context) {
		String consumerKey = "";
		if(context == null) {
			Log.e(TAG, "context is null");
			consumerKey = null;
		}
		else {
			consumerKey = Utils.getMetaDataString(context, TWITTER_CONSUMER_KEY);
		}
		
		return consumerKey;
	}

	/**
	 * Same rule as getConsumerKey, for the secret half of the consumer credentials.
	 */
	public String getConsumerSecret(Context context) {
		String consumerSecret = "";
		if(context == null) {
			Log.e(TAG, "context is null");
			consumerSecret = null;
		} else {
			consumerSecret = Utils.getMetaDataString(context, TWITTER_CONSUMER_SECRET);
		}

		return consumerSecret;
	}
	
	/**
	 * Only called by the holder class, so the plug-in version is logged once per process.
	 */
	private TwitterImpl(){
		
		android.util.Log.i(TAG, "[Plug-in Version] Twitter : " + TwitterImpl.VERSION );
		
	}
	
	public static TwitterImpl getInstance() {
		return TwitterImplHolder.instance;
	}
	
	/**
	 * The JVM initializes this holder once, on its first access in getInstance, so concurrent
	 * first calls all get the same instance without explicit locking.
	 */
	private static class TwitterImplHolder {
		static final TwitterImpl instance = new TwitterImpl();
	}
}
