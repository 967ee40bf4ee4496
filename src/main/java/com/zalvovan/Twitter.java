/*
 * Provides static entry points that fetch the signed-in user's Twitter profile and read
 * Twitter-related values for a set of keys given by the caller. requestMyProfile checks two things
 * first: that ActivityManager holds an activity and that SessionImpl holds a non-empty game token.
 * If either check fails, it answers the listener at once with an error Result and an empty
 * TwitterProfile. Otherwise it hands TwitterImpl a wrapping listener, which logs the outcome and
 * passes it on to the caller on the activity's UI thread. getValues returns a map in which every
 * requested key gets an entry, with "NotFound" standing in for null or empty lookups.
 */
package com.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.twitter.TwitterDataManager;
import com.zalvovan.twitter.TwitterImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Twitter {

    public static final String CHANNEL_NAME = "Twitter";

    private static final String TAG = Twitter.class.getSimpleName();

    public interface RequestMyProfileListener {
        void onReceived(Result result, TwitterProfile profile);
    }

    /**
     * Mutable holder for profile fields. The no-argument constructor leaves every field null, and
     * the error paths of requestMyProfile return that form.
     */
    public static class TwitterProfile {
        private String playerID;
        private String twitterID;
        private String nickname;
        private String profileImageURL;
        private String formattedScreenName;

        public TwitterProfile() {
        }

        /**
         * Parameter names differ from the field names: userID fills twitterID, userName fills
         * nickname and userScreenName fills formattedScreenName.
         */
        public TwitterProfile(String playerID, String userID, String userName, String userProfileImageUrl, String userScreenName) {
            this.playerID = playerID;
            this.twitterID = userID;
            this.nickname = userName;
            this.profileImageURL = userProfileImageUrl;
            this.formattedScreenName = userScreenName;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getTwitterID() {
            return twitterID;
        }

        public void setTwitterID(String twitterID) {
            this.twitterID = twitterID;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getFormattedScreenName() {
            return formattedScreenName;
        }

        public void setFormattedScreenName(String formattedScreenName) {
            this.formattedScreenName = formattedScreenName;
        }

        @Override
        public String toString() {
            // StringBuffer.append writes null fields as the text "null", so an empty profile logs
            // as playerID=null, twitterID=null and so on.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("TwitterProfile{");
            stringBuffer.append("playerID=");
            stringBuffer.append(playerID);
            stringBuffer.append(",twitterID=");
            stringBuffer.append(twitterID);
            stringBuffer.append(",nickname=");
            stringBuffer.append(nickname);
            stringBuffer.append(",profileImageURL=");
            stringBuffer.append(profileImageURL);
            stringBuffer.append(",formattedScreenName=");
            stringBuffer.append(formattedScreenName);
            stringBuffer.append("}");

            return stringBuffer.toString();
        }
    }



    /**
     * Get Twitter User Profile
     *
     * @see TwitterProfile
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        // The same parameter text goes to both the API-call log and the debug log.
        String arg = "Parameters\n" + "listener : " + listener;
        Log.APICalled("void Twitter.requestMyProfile()", arg);
        Log.d(TAG, arg);


        ActivityManager activityManager = ActivityManager.getInstance();
        final Activity activity = activityManager.getActivity();
        // The activity is checked before the token because the success path needs it for the
        // TwitterImpl call and for the UI-thread hop. On this early failure, the listener is
        // called directly on the caller's thread, not posted.
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            TwitterProfile profile = new TwitterProfile();

            String resultValue = result.toString() + "\nprofile: " + profile;
            Log.d(TAG, "requestMyProfile_callback " + resultValue);
            Log.APICallback("void Twitter.requestMyProfile()", resultValue);

            if (listener != null) {
                // A fresh empty profile is passed here, separate from the instance that was just
                // logged; both have all-null fields.
                listener.onReceived(result, new TwitterProfile());
            }

            return;
        }

        String gameToken = SessionImpl.getInstance().getGameToken();
        // TextUtils.isEmpty treats a null token and an empty token alike, so a session that never
        // signed in also lands here.
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Session.signIn(Activity activity) not called");

            Result result = new Result(196609, -903001, "Do sign in first.");
            TwitterProfile profile = new TwitterProfile();

            String resultValue = result.toString() + "\nprofile: " + profile;
            Log.d(TAG, "requestMyProfile_callback " + resultValue);
            Log.APICallback("void Twitter.requestMyProfile()", resultValue);

            if (listener != null) {
                listener.onReceived(result, new TwitterProfile());
            }

            return;
        }

        // Wraps the caller's listener so that every result from TwitterImpl is logged through the
        // same callback lines as the error paths before it is delivered.
        RequestMyProfileListener requestMyProfileListener = new RequestMyProfileListener() {

            @Override
            public void onReceived(final Result result, final TwitterProfile profile) {
                String resultValue = result.toString() + "\nprofile: " + profile;
                Log.d(TAG, "requestMyProfile_callback " + resultValue);
                Log.APICallback("void Twitter.requestMyProfile()", resultValue);

                if (listener!= null) {
                    // Delivery goes through the activity captured when the request began, so the
                    // caller's listener runs on the main thread after the log lines above.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, profile);
                        }
                    });
                }
            }
        };

        TwitterImpl impl = TwitterImpl.getInstance();
        impl.requestMyProfile(activity, requestMyProfileListener);
    }

    /**
     * Keys are matched without regard to case, but the map stores each key exactly as given. For
     * example, requesting "CONSUMERKEY" yields the consumer key stored under "CONSUMERKEY".
     */
    public static Map<String, Object> getValues(Set<String> keySet) {
        Map<String, Object> values = new HashMap<String, Object>();

        ActivityManager activityManager = ActivityManager.getInstance();
        Activity activity = activityManager.getActivity();

        // Each key produces exactly one entry, so the result has as many entries as keySet. A null
        // keySet makes this loop throw NullPointerException.
        for (String key : keySet) {
            if (key.equalsIgnoreCase("consumerKey")) {
                String consumerKey = TwitterImpl.getInstance().getConsumerKey(activity);
                if (TextUtils.isEmpty(consumerKey)) {
                    values.put(key, "NotFound");
                } else {
                    values.put(key, consumerKey);
                }
            } else if (key.equalsIgnoreCase("consumerSecret")) {
                String consumerSecret = TwitterImpl.getInstance().getConsumerSecret(activity);
                if (TextUtils.isEmpty(consumerSecret)) {
                    values.put(key, "NotFound");
                } else {
                    values.put(key, consumerSecret);
                }
            } else {
                // Any key other than the two consumer keys is looked up by its own name in
                // TwitterDataManager's session values, using the current activity.
                String value = TwitterDataManager.getSessionValue(activity, key);
                if (TextUtils.isEmpty(value)) {
                    values.put(key, "NotFound");
                } else {
                    values.put(key, value);
                }
            }
        }

        return values;
    }
}
