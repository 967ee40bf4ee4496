package com.zalvovan.medalwars.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.valbezo.plugins.PluginCommon;
import com.valbezo.utility.Common;
import com.zalvovan.permission.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** A plug-in class as Common reaches it: public static methods named after the callbacks. */
    public static class Plugin {
        /**
         * Static because the callbacks are static; setUp clears it before every test.
         */
        static final List<String> calls = new ArrayList<>();

        public static void onStart() { calls.add("onStart"); }
        public static void onResume() { calls.add("onResume"); }
        public static void onPause() { calls.add("onPause"); }
        public static void onStop() { calls.add("onStop"); }
        public static void onDestroy() { calls.add("onDestroy"); }
        /**
         * Records the data intent's action, or null when no intent comes back.
         */
        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("onActivityResult " + requestCode + " " + resultCode + " "
                    + (data == null ? null : data.getAction()));
        }
    }

    @Before
    public void setUp() {
        Plugin.calls.clear();
        Common.addActivityHandler(Plugin.class);
        // Reading with true also clears the link, so a link left by an earlier test is discarded.
        PluginCommon.getDeepLinkURI(true);
    }

    /** What the player stand-in was told (its debug lines under the tag "Unity"). */
    private static List<String> playerCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Only DEBUG lines count; other levels under the same tag are skipped.
            if (item.type == android.util.Log.DEBUG) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void launchWithDeepLinkSetsPlayerStartsCommonAndKeepsTheLinkOnce() {
        ActivityController<MainActivityWithZalvovanS> controller = Robolectric.buildActivity(
                MainActivityWithZalvovanS.class, view("game01://open/application/event/42?x=1")).setup();
        MainActivityWithZalvovanS activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player is the first child of the android.R.id.content view.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        // At setup the plug-in sees only start and resume, in that order.
        assertEquals(List.of("onStart", "onResume"), Plugin.calls);
        // Only the first two player lines are compared, since setup may log more after them.
        assertEquals(List.of("start", "resume"), playerCalls().subList(0, 2));

        // Everything after open/application/ is sent to Unity's deep-link manager as a single
        // message.
        assertTrue(TestPlatform.unityMessages().contains(
                "MonsterYKDeepLinkManager|OnEventIntentDeeplink|event/42?x=1"));
        // false reads without clearing and true reads then clears, so the third read gives null.
        assertEquals("event/42?x=1", PluginCommon.getDeepLinkURI(false));
        assertEquals("event/42?x=1", PluginCommon.getDeepLinkURI(true));
        assertNull(PluginCommon.getDeepLinkURI(true));
    }

    @Test
    public void newIntentReplacesTheIntentAndOnlyApplicationLinksAreKept() {
        ActivityController<MainActivityWithZalvovanS> controller =
                Robolectric.buildActivity(MainActivityWithZalvovanS.class).setup();

        // An https link is not the app's link form, so it leaves no deep link and sends no
        // message.
        Intent other = view("https://example.invalid/news/7");
        controller.newIntent(other);
        // newIntent replaces the intent that getIntent returns.
        assertSame(other, controller.get().getIntent());
        assertNull(PluginCommon.getDeepLinkURI(true));
        assertTrue(TestPlatform.unityMessages().isEmpty());

        // a link from a browser resolves to the activity, which runs as a single task and so takes it as a new intent
        Intent link = view("game01://open/application/gift/3").addCategory(Intent.CATEGORY_BROWSABLE);
        // The link resolves from the manifest to exactly one activity, this one.
        List<ResolveInfo> found = controller.get().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, found.size());
        assertEquals(MainActivityWithZalvovanS.class.getName(), found.get(0).activityInfo.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, found.get(0).activityInfo.launchMode);
        controller.newIntent(link);
        // Only the gift/3 message exists, because the https intent before it sent nothing.
        assertEquals(List.of("MonsterYKDeepLinkManager|OnEventIntentDeeplink|gift/3"),
                TestPlatform.unityMessages());
        assertEquals("gift/3", PluginCommon.getDeepLinkURI(true));
    }

    @Test
    public void lifecycleAndInputReachThePlayer() {
        ActivityController<MainActivityWithZalvovanS> controller =
                Robolectric.buildActivity(MainActivityWithZalvovanS.class).setup();
        MainActivityWithZalvovanS activity = controller.get();
        // Clears the log so only calls made after setup are compared.
        ShadowLog.clear();

        long now = SystemClock.uptimeMillis();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B)));
        // A KeyEvent built from the characters "xy" has no key code, so the player receives
        // KEYCODE_UNKNOWN.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "xy", 0, 0)));
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0)));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // These three memory calls together produce two lowMemory lines in the expected list.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        activity.onWindowFocusChanged(false);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The orientation change keeps the same activity instance, so the player gets
        // configurationChanged instead of a restart.
        assertSame(activity, controller.get());
        controller.pause();
        // The player sees each event in the order it happened, with pause last.
        assertEquals(List.of("injectEvent key " + KeyEvent.KEYCODE_A, "injectEvent key " + KeyEvent.KEYCODE_B,
                "injectEvent key " + KeyEvent.KEYCODE_UNKNOWN, "injectEvent motion " + MotionEvent.ACTION_DOWN,
                "injectEvent motion " + MotionEvent.ACTION_MOVE, "lowMemory", "lowMemory",
                "windowFocusChanged false", "configurationChanged " + Configuration.ORIENTATION_LANDSCAPE,
                "pause"), playerCalls());

        // in multi-window mode the player keeps running and keeps the focus
        ShadowLog.clear();
        controller.resume();
        // In multi-window mode the expected list has no pause line, and the focus loss is passed
        // on as windowFocusChanged true.
        shadowOf(activity).setInMultiWindowMode(true);
        controller.pause();
        activity.onWindowFocusChanged(false);
        controller.stop().destroy();
        // Stopping and destroying give stop and then quit.
        assertEquals(List.of("resume", "windowFocusChanged true", "stop", "quit"), playerCalls());
        // Plug-ins still get every onPause, including the one in multi-window mode.
        assertEquals(List.of("onStart", "onResume", "onPause", "onResume", "onPause", "onStop", "onDestroy"),
                Plugin.calls);
    }

    @Test
    public void permissionAndActivityResultsAreHandedOn() {
        MainActivityWithZalvovanS activity = TestPlatform.launch();

        activity.onRequestPermissionsResult(7, new String[] {"android.permission.BLUETOOTH_SCAN"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The permission result is handed to the Permission singleton, which keeps the last
        // request code, permissions and grant results.
        assertEquals(7, Permission.getInstance().getLastRequestCode());
        assertEquals("android.permission.BLUETOOTH_SCAN", Permission.getInstance().getLastPermissions()[0]);
        assertEquals(PackageManager.PERMISSION_GRANTED, Permission.getInstance().getLastGrantResults()[0]);

        Plugin.calls.clear();
        // The result for request 5 reaches the plug-in with the returned intent's action, picked.
        activity.startActivityForResult(new Intent("pick"), 5);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent("picked"));
        assertEquals(List.of("onActivityResult 5 " + Activity.RESULT_OK + " picked"), Plugin.calls);
    }
}
