/*
 * Checks the static settings the view bridges expose to Unity: their default configuration JSON,
 * their location numbers, and the rotation flags read from server constants. Configuration setters
 * are reached by reflection. Their effect is read back from each view class's static
 * viewConfiguration field through its toJSONObject. The rotation test launches one activity and,
 * for each value, edits the server's constants and signs in again before reading both flags.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.GameGuide;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.v2.Promotion;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.HashSet;

import standin.GameServer;
import testsupport.TestPlatform;

/** The view bridges' configurations, locations and rotation flags. */
@RunWith(RobolectricTestRunner.class)
public class NMGViewConfigurationUnityTest {
    /**
     * Every getDefaultValue must return exactly this string, so key order and spacing matter.
     */
    private static final String DEFAULTS = "{\"immersiveMode\":0}";

    @After
    public void tearDown() {
        // Only the rotation test starts a server; stopping after every test covers that one.
        TestPlatform.stopServer();
    }

    @Test
    public void everyDefaultValueHoldsTheDefaults() {
        assertEquals(DEFAULTS, NMGCommonWebViewUnity.nmg_commonWebView_getDefaultValue());
        assertEquals(DEFAULTS, NMGGameGuideUnity.nmg_gameGuide_getDefaultValue());
        assertEquals(DEFAULTS, NMGCouponUnity.nmg_coupon_getDefaultValue());
        assertEquals(DEFAULTS, NMGReviewUnity.nmg_review_getDefaultValue());
        assertEquals(DEFAULTS, NMGPromotionUnity.nmg_promotion_getDefaultValue());
    }

    @Test
    public void setViewConfigurationKeepsTheValueAndDefaultsWhenUnreadable() {
        // Each bridge writes the configuration of a different view class, paired here with the
        // class whose static field holds it.
        assertKept(NMGGameGuideUnity.class, "nmg_gameGuide_setViewConfiguration", GameGuide.class);
        assertKept(NMGCouponUnity.class, "nmg_coupon_setViewConfiguration", Coupon.class);
        assertKept(NMGReviewUnity.class, "nmg_review_setViewConfiguration", GameReview.class);
        assertKept(NMGPromotionUnity.class, "nmg_promotion_setViewConfiguration", Promotion.class);
    }

    @Test
    public void locationsAreDistinctWithPromotionsInTheirRange() {
        int base = NMGPromotionUnity.nmg_promotion_get_base();
        int upper = NMGPromotionUnity.nmg_promotion_get_upper();
        int[] promotions = {NMGPromotionUnity.nmg_promotion_get_main(), NMGPromotionUnity.nmg_promotion_get_event(),
                NMGPromotionUnity.nmg_promotion_get_etc()};
        // Putting all nine locations in a set collapses any duplicates, so a size of 9 proves they
        // are all distinct.
        HashSet<Integer> all = new HashSet<>(Arrays.asList(base, upper, promotions[0], promotions[1], promotions[2],
                NMGCommonWebViewUnity.nmg_commonWebView_getLocation(), NMGCouponUnity.nmg_coupon_get_location(),
                NMGGameGuideUnity.nmg_gameGuide_get_location(), NMGReviewUnity.nmg_review_getLocation()));
        assertEquals(9, all.size());
        // Promotion locations must lie strictly between base and upper, with neither end included.
        for (int promotion : promotions)
            assertTrue(base < promotion && promotion < upper);
    }

    @Test
    public void gmc2RotationTellsWhetherTheFlagIsTrueOrFalse() {
        Activity activity = TestPlatform.launch();
        GameServer server = TestPlatform.startServer();
        // Any casing of true or false counts as a flag and yields true; other text such as "yes",
        // or a missing constant, yields false.
        String[] values = {"true", "FALSE", "yes", null};
        boolean[] expected = {true, true, false, false};
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                // null removes both constants rather than storing a value, which tests the
                // missing-key case.
                server.constants().remove("commonWebViewRotation");
                server.constants().remove("promotionRotation");
            } else {
                server.constants().put("commonWebViewRotation", values[i]);
                server.constants().put("promotionRotation", values[i]);
            }
            // Sign-in is repeated for each value, so the flags are read after the constants
            // change.
            TestPlatform.signIn(activity, server);
            assertEquals(values[i], expected[i], NMGCommonWebViewUnity.nmg_commonWebView_getGmc2Rotation());
            assertEquals(values[i], expected[i], NMGPromotionUnity.nmg_promotion_getGmc2Rotation());
        }
    }

    /** A value is kept; JSON that does not parse gives the defaults. */
    private static void assertKept(Class<?> bridge, String setViewConfiguration, Class<?> view) {
        // The setters are looked up by name with a single String parameter, so a renamed method or
        // changed signature fails here at run time.
        ReflectionHelpers.callStaticMethod(bridge, setViewConfiguration, ClassParameter.from(String.class, "{\"immersiveMode\":2}"));
        assertEquals(2, immersiveMode(view));
        ReflectionHelpers.callStaticMethod(bridge, setViewConfiguration, ClassParameter.from(String.class, "not json"));
        // Unreadable JSON resets immersiveMode to the default 0 instead of keeping 2.
        assertEquals(0, immersiveMode(view));
    }

    private static int immersiveMode(Class<?> view) {
        Object configuration = ReflectionHelpers.getStaticField(view, "viewConfiguration");
        JSONObject json = ReflectionHelpers.callInstanceMethod(configuration, "toJSONObject");
        // -1 marks a missing key, so a missing key cannot pass as the default 0.
        return json.optInt("immersiveMode", -1);
    }
}
