/*
 * Lets Unity code use Google Play Games: it submits scores, unlocks achievements, sets the popup
 * view and opens the achievements and leaderboards screens. Each of these queues a Runnable on
 * Common's handler instead of running in the caller's thread. Being connected means only that
 * GoogleSignIn has a last signed-in account. Both screens are opened with the same request code,
 * so onActivityResult handles either one closing. On result code 10001 it disconnects the
 * "GooglePlus" channel through Session, signs out of Google, and reports the outcome to the Unity
 * object set by SetCallbackObject.
 */
package com.valbezo.plugins;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.valbezo.utility.Common;
import com.unity3d.player.UnityPlayer;

public class PluginGooglePlus {

	private static String TAG = "PluginGooglePlus";
	/**
	 * Name of the Unity GameObject that receives the disconnect messages; it stays null until
	 * SetCallbackObject is called, so SetCallbackObject should run before either Games screen can
	 * close.
	 */
	private static String callback;
	/**
	 * Request code passed to startActivityForResult for both the achievements and the leaderboards
	 * screen, and matched again in onActivityResult.
	 */
	private static int REQUEST_LEADERBOARD = 4016;

    static {
        // Runs once, when the class is first initialized, and registers the class with Common.
        Log.d(TAG, "Created PluginGooglePlus");
        Common.addActivityHandler(PluginGooglePlus.class);
    }

    /**
     * Has no body; calling any static method initializes the class, so this call is enough to run
     * the static block above.
     */
    public static void create() {
    }

    public static void SetCallbackObject(final String callbackObject){

        Log.d(TAG , "SetCallbackObject : "+callbackObject);
        callback = callbackObject;
    }

    /**
     * Acts only when both codes match; for example, requestCode 4016 with resultCode 10001 starts
     * the disconnect, while requestCode 4016 with RESULT_OK (-1) is only logged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG, "onActivityResult >>>> requestCode : "+requestCode + " resultCode : "+resultCode);

        if(
        // check UI result: 10001 means the user signed out from the Games UI.
        requestCode == REQUEST_LEADERBOARD && 10001 == resultCode){
            // The whole disconnect and sign-out sequence runs later on Common's handler, not
            // inside this callback.
            Common.getHandler().post(new Runnable() {
                @Override
                public void run() {
                // Disconnect the GooglePlus channel.
                Session.DisconnectFromChannelListener channelLogoutListener = new Session.DisconnectFromChannelListener()
                {
                    @Override
                    public void onDisconnect(Result result) {
                        // Google sign-out is attempted only after the channel disconnect succeeds;
                        // on failure the Google account stays signed in and Unity receives the
                        // Result code as a decimal string.
                        if(result.isSuccess()){


                            // Google SignOut
                            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(UnityPlayer.currentActivity,GoogleSignInOptions.DEFAULT_SIGN_IN);
                            if(googleSignInClient != null){
                                // signOut completes asynchronously and its listener only logs, so
                                // OnDisconnectFromChannel below can reach Unity before sign-out
                                // has finished.
                                googleSignInClient.signOut().addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        Log.d(TAG, "GPGS signOut");
                                    }
                                });
                            }


                            Log.d(TAG, "onActivityResult >>>> Success OnDisconnectFromChannel");
                            UnityPlayer.UnitySendMessage(callback, "OnDisconnectFromChannel", "");
                        } else {
                            Log.d(TAG, "onActivityResult >>>> OnDisconnectFromChannelFailed");
                            UnityPlayer.UnitySendMessage(callback, "OnDisconnectFromChannelFailed", Integer.toString(result.getCode()));
                        }
                    }
                };

                // With no Session instance nothing is disconnected and Unity receives no message
                // at all.
                Session session = Session.getInstance();
                if(session != null) {
                    Log.d(TAG, "run disconnectFromChannel");
                    session.disconnectFromChannel("GooglePlus", channelLogoutListener);
                }
                }
            });
        }
    }

    /**
     * Fire-and-forget: when no account is signed in, or any exception is thrown, the score is
     * dropped without a log line or a callback.
     */
    public static void reportScore(final String leaderBoardID, final long score){
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(isConnected()){
                        LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(UnityPlayer.currentActivity,
                                GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity));
                        // The returned result of the submission is not observed, so the caller
                        // never learns whether the leaderboard accepted the score.
                        leaderboardsClient.submitScore(leaderBoardID, score);
                    }
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * Same pattern as reportScore: the unlock is sent only if an account is signed in, and any
     * exception is swallowed.
     */
    public static void reportAchivement(final String achivementID){

        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(isConnected()){
                        AchievementsClient achievementsClient = Games.getAchievementsClient(UnityPlayer.currentActivity, GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity));
                        achievementsClient.unlock(achivementID);
                    }
                }catch (Exception e){
                }
            }
        });



    }

    public static void setViewForPopups() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try{
                    // isConnected looks up the last account, and the block below looks it up
                    // again, so it keeps its own null check for the second lookup.
                    if (isConnected()) {
                        Log.d(TAG, "setViewForPopups is doing");
                        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
                        if(signedInAccount != null){
                            // Popups from Games are attached to the activity's root content view,
                            // so they are drawn over the game's own view.
                            Games.getGamesClient(UnityPlayer.currentActivity, signedInAccount).setViewForPopups(UnityPlayer.currentActivity.findViewById(android.R.id.content));
                        }
                    }else{
                    Log.d(TAG, "setViewForPopups > Connected is null");
                }
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * Checks the signed-in account directly instead of through isConnected, and logs every way the
     * screen can fail to open.
     */
    public static void showAchievements() {
        Log.d(TAG , "GPGS : showAchievements");
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final Activity activity = UnityPlayer.currentActivity;
                    GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
                    if(signedInAccount != null){
                        AchievementsClient achievementsClient = Games.getAchievementsClient(activity, signedInAccount);

                        // 업적목록을 띄운다.
                        achievementsClient.getAchievementsIntent()
                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        // Started with REQUEST_LEADERBOARD, so closing this
                                        // achievements screen is handled by onActivityResult just
                                        // like the leaderboards screen.
                                        activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
                                    }
                                }).addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.d(TAG , "GPGS : showAchievements fail = " + e.toString());
                                    }
                                });
                    }
                    else {
                        Log.d(TAG , "GPGS : not showAchievements googleSignInAccount is null");
                    }
                }catch (Exception e){
                    Log.d(TAG , "GPGS : showAchievements exception = " + e.toString());
                }
        }
        });
    }

    /**
     * Mirrors showAchievements but requests the intent listing every leaderboard rather than a
     * single one.
     */
    public static void showLeaderboards() {
        Log.d(TAG , "GPGS : showLeaderboards");
        Common.getHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    final Activity activity = UnityPlayer.currentActivity;
                    GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
                    if(signedInAccount != null){
                        LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(activity ,signedInAccount );

                        // 랭킹목록을 띄운다.
                        leaderboardsClient.getAllLeaderboardsIntent()
                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        // Uses the same request code as the achievements screen,
                                        // so onActivityResult cannot tell which screen closed.
                                        activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
                                    }
                                }).addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.d(TAG , "GPGS : showLeaderboards fail = " + e.toString());
                                    }
                                });

                    }else {
                        Log.d(TAG , "GPGS : not authenticated google");
                    }

                }catch (Exception e){
                    Log.d(TAG , "GPGS : showLeaderboards exception = " + e.toString());
                }
            }
        });
    }

    /**
     * Reports only whether a last signed-in Google account is cached; it does not contact the
     * server. Any exception is logged and yields false.
     */
    public static boolean isConnected() {
        boolean ret = false;
        try{
            Log.d(TAG , "GPGS : isConnected");
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
            if(googleSignInAccount != null){
                Log.d(TAG , "GPGS : googleSignInAccount found");
                ret =  true;
            }
        }catch (Exception e){
            Log.d(TAG , "GPGS : isConnected, error = " + e.toString());
        }

        return ret;
    }

}
