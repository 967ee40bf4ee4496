/*
 * Implements the Google channel for the channel registry, with a holder class building the one
 * object that getInstance returns; ChannelManager invokes getInstance for each nmplugin.xml entry.
 * signIn and autoSignIn both run a silent Google sign-in on the current activity. signIn saves the
 * account ID and ID token through ChannelDataManager, then asks ChannelManager which player that
 * ID belongs to, which may come back through setChannel to post those saved values to the auth
 * server. autoSignIn only compares the account with the saved ID. signOut clears the saved values
 * before signing out of Google.
 */
package com.zalvovan.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zalvovan.Configuration;
import com.zalvovan.GooglePlus;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


/**
 * Google channel plug-in: signs in with Google, keeps the account's ID and ID token as the
 * channel's data, and reports to the shared channel and session layers. There is one instance,
 * reached through getInstance.
 */
public class GooglePlusImpl implements IChannel {

    private static final String TAG = GooglePlusImpl.class.getName();

    @Override
    public String getName() {
        return "GooglePlus";
    }

    @Override
    public String getCode() {
        // Sent as the channel code in setChannel.
        return "10";
    }

    @Override
    public String getIdKey() {
        return "googlePlusKey";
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

    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        // The activity is null when none is set; the helper then fails with 196610, which reaches
        // the listener with empty options.
        final Activity activity = ActivityManager.getInstance().getActivity();

        signIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(Result result, GoogleSignInAccount account) {
                if (result.isSuccess()) {
                    // setChannel reads these two values back, so they must be saved before
                    // player info is requested.
                    ChannelDataManager.setConnectedChannelID(activity, getName(), account.getId());
                    ChannelDataManager.setChannelToken(activity, getName(), account.getIdToken());
                    // requestPlayerInfoByChannelID needs a game token; without one the listener
                    // gets 196609, although the Google values are already saved.
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), account.getId(), connectToChannelListener);
                } else {
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            }
        });
    }

    /**
     * Signs in with Google again and succeeds only when the account is the one the channel is
     * connected with.
     */
    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        signIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(Result result, GoogleSignInAccount account) {
                // A failed sign-in passes through unchanged. A successful one with an account ID
                // other than the saved one becomes 65537, and so does one with no saved ID,
                // because equals(null) is false.
                if (result.isSuccess()
                        && !account.getId().equals(ChannelDataManager.getConnectedChannelID(activity, getName()))) {
                    result = new Result(65537, "Google account " + account.getId() + " is not connected to " + getName());
                }
                Log.d(TAG, "GooglePlus, autoSignIn: " + result);
                channelSignInListener.onChannelSignIn(result, getName());
            }
        });
    }

    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // The saved ID and token are cleared at once, before Google sign-out completes, so later
        // setChannel or autoSignIn calls see no connection even if sign-out fails.
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);

        // Uses the default sign-in options, not the builder from signIn; only success reaches the
        // listener, so a failed Google sign-out reports nothing.
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // The listener is optional here. Sign-out still completes without it.
                        if (listener != null) {
                            listener.onDisconnect(new Result(0, "Success"));
                        }
                    }
                });
    }

    @Override
    public void setChannel(final String playerID, final String targetPlayerID, final String gameToken,
                           final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Both values are the ones signIn saved; after signOut they are null and are sent as null.
        String channelToken = ChannelDataManager.getChannelToken(context, getName());
        String userChannelId = ChannelDataManager.getConnectedChannelID(context, getName());

        Map<String, String> channelPrivateInfo = new HashMap<String, String>();
        channelPrivateInfo.put("channelAccessToken", channelToken);
        channelPrivateInfo.put("googleUserId", userChannelId);

        // ChannelNetwork.readAnswer turns the HTTP result and body into the Result that is passed
        // on; connect options are always empty on this path.
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            public void onReceive(Result result, String resultString) {
                connectToChannelListener.onConnect(ChannelNetwork.readAnswer(result, resultString), new ArrayList<>());
            }
        };

        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String nmGameCode = Configuration.getGameCode();
        String nmDeviceKey = SessionImpl.getInstance().getDeviceKey();
        String androidId = Utils.getAndroidID(context);

        // When requestPlayerInfoByChannelID calls this, playerID and targetPlayerID are both the
        // signed-in player.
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
     * Called once per sign-in attempt, with a null account on every failure.
     */
    public interface SignInCallback {
        void onSignIn(Result result, GoogleSignInAccount account);
    }

    /**
     * Google sign-in, asking for the PLUS_LOGIN scope when GooglePlus says so. A null activity
     * fails at once with 196610; a failed sign-in gives 65537 and no account.
     */
    public void signIn(Activity activity, final SignInCallback signInCallback) {
        if (activity == null) {
            Log.e(TAG, "Check your parameter on 'activity'");
            signInCallback.onSignIn(new Result(196610, "Check your parameter on 'activity'"), null);
            return;
        }
        // Starts from DEFAULT_SIGN_IN and adds the PLUS_LOGIN scope only when
        // GooglePlus.getAddPlusScope() is true.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        if (GooglePlus.getAddPlusScope()) {
            builder.requestScopes(new Scope(Scopes.PLUS_LOGIN));
        }
        // silentSignIn shows no UI and succeeds only for an account that has already signed in to
        // this app; otherwise the failure listener reports 65537 with the exception message.
        GoogleSignIn.getClient(activity, builder.build()).silentSignIn()
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount account) {
                        signInCallback.onSignIn(new Result(0, "Success"), account);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Google sign-in failed: " + e);
                        signInCallback.onSignIn(new Result(65537, e.getMessage()), null);
                    }
                });
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private GooglePlusImpl() {
    }

    public static GooglePlusImpl getInstance() {
        return GooglePlusImplHolder.instance;
    }

    /**
     * Class initialization runs once, on the first getInstance call, so concurrent first calls
     * still get one object.
     */
    private static class GooglePlusImplHolder {
        static final GooglePlusImpl instance = new GooglePlusImpl();
    }
}
