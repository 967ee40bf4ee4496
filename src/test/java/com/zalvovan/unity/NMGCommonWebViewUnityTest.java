/*
 * Drives the common web view and the game guide through their Unity bridge calls, then checks both
 * the dialogs they open and the uiviewState messages sent for each handler number. A test opens a
 * view and takes the newest dialog from Robolectric. It then clicks buttons found by resource
 * name, or inspects the WebView shadow and window flags. states turns all messages for one handler
 * into an ordered list, so an open-then-close run reads [0, 1] and a failure reads [2]. setUp
 * registers the activity with ActivityManager, and tearDown stops any game server and resets the
 * guide's view configuration.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.GameGuide;
import com.zalvovan.uiview.GameGuideViewConfiguration;
import com.zalvovan.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import testsupport.TestPlatform;

/** The common web view and the game guide shown through their bridges. */
@RunWith(RobolectricTestRunner.class)
public class NMGCommonWebViewUnityTest {
    /**
     * No test reads page content; this URL is only compared with the WebView's last loaded URL.
     */
    private static final String URL = "http://127.0.0.1:9/page";
    /**
     * These are the flags that immersive mode adds; tests mask a dialog's flags with this value to
     * see whether it went immersive.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private Activity activity;

    @Before
    public void setUp() {
        activity = TestPlatform.launch();
        // The bridge calls find the activity through ActivityManager, so it is set before every
        // test; one test clears it to reach the failure path.
        ActivityManager.getInstance().setActivity(activity);
    }

    @After
    public void tearDown() {
        TestPlatform.stopServer();
        // One test sets the guide's view configuration, and that setting is process-wide, so a
        // default build is restored after each test.
        GameGuide.setViewConfiguration(new GameGuideViewConfiguration.Builder().build());
    }

    @Test
    public void bothOverloadsSendOpenedThenClosed() {
        // This is the two-argument overload, which takes no configuration.
        NMGCommonWebViewUnity.nmg_commonWebView_show(URL, 7);
        // Waits for the opened state before looking up the dialog, so the lookup happens after the
        // view is shown.
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return states(7).size() == 1;
            }
        }));
        Dialog view = ShadowDialog.getLatestDialog();
        assertEquals(URL, webView(view).getLastLoadedUrl());
        click(view, "nm_commonwebview_close");
        // The close button both dismisses the dialog and sends the closed state, leaving exactly
        // [0, 1] for handler 7.
        assertFalse(view.isShowing());
        assertEquals(List.of(0, 1), states(7));

        // The three-argument overload, given the bridge's default configuration, must behave the
        // same as the two-argument one.
        NMGCommonWebViewUnity.nmg_commonWebView_show(URL, NMGCommonWebViewUnity.nmg_commonWebView_getDefaultValue(), 8);
        view = ShadowDialog.getLatestDialog();
        assertEquals(URL, webView(view).getLastLoadedUrl());
        click(view, "nm_commonwebview_close");
        assertEquals(List.of(0, 1), states(8));
    }

    @Test
    public void handlerZeroShowsWithoutMessages() {
        // Handler 0 still opens the dialog, but neither opening nor closing adds any message.
        NMGCommonWebViewUnity.nmg_commonWebView_show(URL, 0);
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }));
        click(ShadowDialog.getLatestDialog(), "nm_commonwebview_close");
        assertTrue(TestPlatform.nmgMessages().isEmpty());
    }

    @Test
    public void emptyUrlOrNoActivityFailsWithNothingShown() {
        // An empty URL fails with state 2 and shows no dialog.
        NMGCommonWebViewUnity.nmg_commonWebView_show("", 9);
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !states(9).isEmpty();
            }
        }));
        // Once no activity is registered, even a valid URL and configuration fail with state 2.
        ActivityManager.getInstance().setActivity(null);
        NMGCommonWebViewUnity.nmg_commonWebView_show(URL, "{}", 10);
        assertEquals(List.of(2), states(9));
        assertEquals(List.of(2), states(10));
        // Checked after both calls, so neither failure may have created a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWalksHistoryBeforeClosing() {
        NMGCommonWebViewUnity.nmg_commonWebView_show(URL, "{}", 11);
        Dialog view = ShadowDialog.getLatestDialog();
        ShadowWebView webView = webView(view);
        // While the WebView can go back, the back button steps back once in history and keeps the
        // dialog open.
        webView.setCanGoBack(true);
        click(view, "nm_commonwebview_back");
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(view.isShowing());
        webView.setCanGoBack(false);
        // When no history is left, the system back key closes the dialog and sends the closed
        // state.
        view.onBackPressed();
        assertFalse(view.isShowing());
        assertEquals(List.of(0, 1), states(11));
    }

    @Test
    public void systemBarsFollowTheImmersiveMode() {
        // The activity's own flags are set first so the dialog's flags can be compared against
        // them.
        int activityFlags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(activityFlags);
        // Mode 0 and the out-of-range mode 5 copy the activity's flags unchanged. Mode 2 keeps
        // only LAYOUT_STABLE and drops FULLSCREEN. Mode 1 adds the immersive flags on top of the
        // activity's flags.
        assertEquals(activityFlags, dialogFlags("{\"immersiveMode\":0}"));
        assertEquals(activityFlags, dialogFlags("{\"immersiveMode\":5}"));
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, dialogFlags("{\"immersiveMode\":2}"));
        assertEquals(activityFlags | IMMERSIVE, dialogFlags("{\"immersiveMode\":1}"));
    }

    @Test
    public void gameGuideOpensTheGuidePageWithItsConfiguration() throws Exception {
        // The guide URL comes from this server's constants, so the activity signs in against it
        // first.
        GameServer server = TestPlatform.startServer();
        TestPlatform.signIn(activity, server);
        String guideUrl = server.constants().get("gameGuideUrl");
        // The configuration is set on the guide itself, not per call, and its immersive mode 1
        // carries into the dialog shown next.
        NMGGameGuideUnity.nmg_gameGuide_setViewConfiguration("{\"immersiveMode\":1}");
        NMGGameGuideUnity.nmg_gameGuide_show("m 1", 12);
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return states(12).size() == 1;
            }
        }));
        final Dialog view = ShadowDialog.getLatestDialog();
        // The menu ID is URL-encoded into a menuID query parameter, so "m 1" becomes m%201.
        assertEquals(guideUrl + "?menuID=m%201", webView(view).getLastLoadedUrl());
        assertEquals(IMMERSIVE, view.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
        view.dismiss();

        // An empty menu ID loads the bare guide URL with no query. Handler 0 sends no state to
        // wait on, so the wait below watches for a dialog other than the earlier one.
        NMGGameGuideUnity.nmg_gameGuide_show("", 0);
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowDialog.getLatestDialog() != view;
            }
        }));
        assertEquals(guideUrl, webView(ShadowDialog.getLatestDialog()).getLastLoadedUrl());
    }

    @Test
    public void gameGuideWithoutItsUrlFails() {
        GameServer server = TestPlatform.startServer();
        // Without gameGuideUrl among the server constants, showing the guide fails with state 2
        // and opens no dialog.
        server.constants().remove("gameGuideUrl");
        TestPlatform.signIn(activity, server);
        NMGGameGuideUnity.nmg_gameGuide_show("m1", 13);
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !states(13).isEmpty();
            }
        }));
        assertEquals(List.of(2), states(13));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The system UI flags of a common web view shown with the configuration, which is then closed. */
    private int dialogFlags(String configuration) {
        // Every call shares handler 14; this helper reads only the flags, never the states.
        NMGCommonWebViewUnity.nmg_commonWebView_show(URL, configuration, 14);
        Dialog view = ShadowDialog.getLatestDialog();
        int flags = view.getWindow().getDecorView().getSystemUiVisibility();
        // The dialog is dismissed before returning so that none stays open across the successive
        // calls in systemBarsFollowTheImmersiveMode.
        view.dismiss();
        return flags;
    }

    /**
     * Collects states in message order for one handler. optInt reads a missing uiviewState as 0,
     * and handler 0 also matches messages that have no handlerNum.
     */
    private static List<Integer> states(int handlerNum) {
        List<Integer> states = new ArrayList<>();
        for (JSONObject message : TestPlatform.nmgMessages()) {
            if (message.optInt("handlerNum") == handlerNum)
                states.add(message.optInt("uiviewState"));
        }
        return states;
    }

    private static void click(Dialog view, String id) {
        // The view id is resolved from its resource name at run time, and the click listener is
        // then fired directly.
        view.findViewById(Utils.getViewId(view.getContext(), id)).performClick();
    }

    private static ShadowWebView webView(Dialog view) {
        ViewGroup frame = view.findViewById(Utils.getViewId(view.getContext(), "nm_commonwebview_frame"));
        // The frame must hold the WebView as its first child; otherwise the cast throws.
        return shadowOf((WebView) frame.getChildAt(0));
    }
}
