/*
 * Robolectric tests of PluginGooglePlus. Scores and achievements are kept and handed to the
 * leaderboard and achievement screens only while a Google account is signed in, unlock popups
 * appear in the activity's content view, and a screen returning result code 10001 disconnects the
 * channel and reports to Unity. setUp launches the activity, creates the Session and the plugin,
 * then sets the Unity callback object; signInToGoogle waits for GooglePlus.authenticate to succeed
 * before a test goes on.
 */
package com.valbezo.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zalvovan.GooglePlus;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ChannelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class PluginGooglePlusTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = TestPlatform.launch();
        Session.createSession(activity);
        PluginGooglePlus.create();
        PluginGooglePlus.SetCallbackObject("GameObject");
    }

    private void signInToGoogle() {
        TestPlatform.addGoogleAccount(activity, "me@example.com", null, null, null);
        final AtomicReference<Result> result = new AtomicReference<>();
        GooglePlus.authenticate(new GooglePlus.AuthenticateListener() {
            @Override
            public void onAuthenticated(Result answer) {
                result.set(answer);
            }
        });
        // authenticate answers asynchronously, so the test waits until the reference is set before
        // reading the result.
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(result)));
        assertTrue(result.get().isSuccess());
    }

    /** The screen started for a result after the posted work ran, or null. */
    private IntentForResult startedScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        if (screen != null) {
            // Both screens are started with request code 4016, checked here once for every test.
            assertEquals(4016, screen.requestCode);
        }
        return screen;
    }

    @Test
    public void scoresAndAchievementsReachTheScreensWhenSignedIn() {
        signInToGoogle();
        assertTrue(PluginGooglePlus.isConnected());
        String idToken = GoogleSignIn.getLastSignedInAccount(activity).getIdToken();
        // The signed-in account's ID token must not appear in any log message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(idToken));
        }
        PluginGooglePlus.reportScore("board", 1200);
        PluginGooglePlus.reportAchivement("first-win");

        PluginGooglePlus.showLeaderboards();
        // Scores arrive in a Bundle extra keyed by leaderboard id, here 1200 under "board".
        assertEquals(1200, startedScreen().intent.getBundleExtra("scores").getLong("board"));
        PluginGooglePlus.showAchievements();
        // Unlocked achievements arrive as a string list extra.
        assertEquals(Collections.singletonList("first-win"), startedScreen().intent.getStringArrayListExtra("unlocked"));
    }

    @Test
    public void nothingIsKeptOrShownWhileSignedOut() {
        assertFalse(PluginGooglePlus.isConnected());
        // While signed out, reports are dropped: after signing in, the scores bundle is still
        // empty.
        PluginGooglePlus.reportScore("board", 1200);
        PluginGooglePlus.reportAchivement("first-win");
        // setViewForPopups while signed out has no lasting effect, so the later unlock adds no
        // popup.
        PluginGooglePlus.setViewForPopups();
        PluginGooglePlus.showLeaderboards();
        PluginGooglePlus.showAchievements();
        assertNull(startedScreen());

        signInToGoogle();
        PluginGooglePlus.reportAchivement("first-win");
        PluginGooglePlus.showLeaderboards();
        assertTrue(startedScreen().intent.getBundleExtra("scores").isEmpty());
        // no popup: the view was not set while signed out
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void setViewForPopupsShowsUnlocksInTheContentView() {
        signInToGoogle();
        PluginGooglePlus.setViewForPopups();
        PluginGooglePlus.reportAchivement("first-win");
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The popup is the last child added to the content view.
        TextView popup = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Achievement unlocked: first-win", popup.getText().toString());
    }

    @Test
    public void screenSignOutDisconnectsTheChannel() {
        signInToGoogle();
        PluginGooglePlus.showLeaderboards();
        // A RESULT_OK answer from a screen sends nothing to Unity.
        shadowOf(activity).receiveResult(startedScreen().intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestPlatform.unityMessages().isEmpty());

        PluginGooglePlus.showAchievements();
        // Result code 10001 sends one OnDisconnectFromChannel message with an empty argument and
        // leaves the plugin disconnected.
        shadowOf(activity).receiveResult(startedScreen().intent, 10001, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("GameObject|OnDisconnectFromChannel|"), TestPlatform.unityMessages());
        assertFalse(PluginGooglePlus.isConnected());
    }

    @Test
    public void failedDisconnectSendsItsCodeAndKeepsGoogle() {
        // a context without nmplugin.xml leaves no channel registered
        ChannelManager.getInstance().registerChannels(new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                // Only getPackageName is overridden; everything else comes from the activity.
                return "no.plugins";
            }
        });
        signInToGoogle();
        PluginGooglePlus.showLeaderboards();
        shadowOf(activity).receiveResult(startedScreen().intent, 10001, null);
        shadowOf(Looper.getMainLooper()).idle();

        // When the disconnect fails, its code, 196610, is the message argument, and Google stays
        // connected.
        assertEquals(Collections.singletonList("GameObject|OnDisconnectFromChannelFailed|196610"), TestPlatform.unityMessages());
        assertTrue(PluginGooglePlus.isConnected());
    }
}
