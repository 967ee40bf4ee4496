package testsupport;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.medalwars.unity.MainActivityWithZalvovanS;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the game-server stand-in, the activity, sign-in, the device's Google account
 * and what Unity heard.
 */
public final class TestPlatform {
    private static GameServer server;

    private TestPlatform() {
    }

    /** A new stand-in on a free loopback port, started. */
    public static GameServer startServer() {
        stopServer();
        server = new GameServer(0);
        try {
            server.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static MainActivityWithZalvovanS launch() {
        return Robolectric.buildActivity(MainActivityWithZalvovanS.class).setup().get();
    }

    /** Points GMC2 at server, makes a new session on activity and signs in, failing the test otherwise. */
    public static void signIn(Activity activity, GameServer server) {
        Configuration.setGMC2Url(server.getGmc2Url());
        Session.createSession(activity);
        final AtomicReference<Result> result = new AtomicReference<>();
        Session.signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result signInResult) {
                result.set(signInResult);
            }
        });
        assertTrue("sign-in did not answer", waitFor(isSet(result)));
        if (!result.get().isSuccess()) {
            fail("sign-in failed: " + result.get());
        }
    }

    /**
     * Adds a "com.google" account to the device, as a phone has; id, displayName and photoUrl (each
     * may be null) are the profile the Google sign-in stand-in reads from its user data.
     */
    public static Account addGoogleAccount(Context context, String name, String id, String displayName, String photoUrl) {
        Account account = new Account(name, "com.google");
        Bundle profile = new Bundle();
        String[] fields = {"id", id, "displayName", displayName, "photoUrl", photoUrl};
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                profile.putString(fields[i], fields[i + 1]);
            }
        }
        AccountManager.get(context).addAccountExplicitly(account, null, profile);
        return account;
    }

    /** Done once the reference holds a value. */
    public static BooleanSupplier isSet(final AtomicReference<?> reference) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return reference.get() != null;
            }
        };
    }

    /** Idles the main looper until done, or 10 s pass. */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The "object|method|message" lines UnityPlayer logged. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.type == Log.INFO && item.msg.split("\\|", 3).length == 3) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** The NMGPlugin / OnNativeMessage messages, parsed. */
    public static List<JSONObject> nmgMessages() {
        String prefix = "NMGPlugin|OnNativeMessage|";
        List<JSONObject> messages = new ArrayList<>();
        for (String message : unityMessages()) {
            if (message.startsWith(prefix)) {
                try {
                    messages.add(new JSONObject(message.substring(prefix.length())));
                } catch (JSONException e) {
                    throw new AssertionError(message, e);
                }
            }
        }
        return messages;
    }
}
