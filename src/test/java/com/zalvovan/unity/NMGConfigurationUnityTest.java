/*
 * Checks that each NMGConfigurationUnity setter reaches ConfigurationImpl or the Session OTP
 * fields, and that each bridge getter reads the value back, including the numeric language codes.
 * setUp launches the platform and saves the game code, GMC2 URL and timeout. restore puts those
 * three back and resets every other setting these tests touch to fixed values.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.core.ConfigurationImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class NMGConfigurationUnityTest {
    private String gameCode;
    private String gmc2Url;
    private int timeOut;

    @Before
    public void setUp() {
        TestPlatform.launch();
        // These three have no fixed default to reset to, so their current values are saved before
        // any test changes them.
        gameCode = Configuration.getGameCode();
        gmc2Url = Configuration.getGMC2Url();
        timeOut = Configuration.getHttpTimeOutSec();
    }

    @After
    public void restore() {
        // the settings are process-wide: later tests keep the defaults
        Configuration.setGameCode(gameCode);
        Configuration.setGMC2Url(gmc2Url);
        Configuration.setHttpTimeOutSec(timeOut);
        Configuration.setUseLog(true);
        Configuration.setLanguage(null);
        Configuration.setZone("real");
        Configuration.setMarket("google");
        Configuration.setUsePush(false);
        Configuration.setUseFixedPlayerID(false);
        Configuration.setLocalizedLevel("");
        // These are public static fields, written directly because the bridge setters in these
        // tests change them too.
        Configuration.IS_HIDDEN_NOTICE_TITLE_BAR = false;
        Session.OTP_LENGTH = 6;
        Session.OTP_LIFE_CYCLE = 300;
        Session.OTP_HISTORY_PERIOD = 30;
    }

    @Test
    public void everySettingReachesConfigurationImpl() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        // All setters run before any check, so a setter that overwrote another field would show up
        // in the assertions below.
        NMGConfigurationUnity.nmg_configuration_setGameCode("MW");
        NMGConfigurationUnity.nmg_configuration_setZone("dev");
        NMGConfigurationUnity.nmg_configuration_setMarket("onestore");
        NMGConfigurationUnity.nmg_configuration_setUseLog(false);
        NMGConfigurationUnity.nmg_configuration_setUsePush(true);
        NMGConfigurationUnity.nmg_configuration_setHttpTimeOutSec(7);
        NMGConfigurationUnity.nmg_configuration_setUseFixedPlayerId(true);
        NMGConfigurationUnity.nmg_configuration_setLocalizedLevel("2");
        NMGConfigurationUnity.nmg_configuration_setGMC2Url("http://127.0.0.1:9/gmc2");
        NMGConfigurationUnity.nmg_configuration_setIsHiddenNoticeTitleBar(true);
        NMGConfigurationUnity.nmg_configuration_setOTPLength(8);
        NMGConfigurationUnity.nmg_configuration_setOTPLifeCycle(60);
        NMGConfigurationUnity.nmg_configuration_setOTPHistoryPeriod(3);

        // The values are read first through ConfigurationImpl itself. The hidden title bar, OTP
        // life cycle and OTP history period are checked only through the bridge getters further
        // down.
        assertEquals("MW", config.getGameCode());
        assertEquals("dev", config.getZone());
        assertEquals("onestore", config.getMarket());
        assertFalse(config.getUseLog());
        assertTrue(config.getUsePush());
        assertEquals(7, config.getHttpTimeOutSec());
        assertTrue(config.getUseFixedPlayerID());
        assertEquals("2", config.getLocalizedLevel());
        assertEquals("http://127.0.0.1:9/gmc2", config.getGmc2Url());
        assertEquals(8, Session.OTP_LENGTH);

        // The same values are read again through the bridge getters, which must agree with what
        // ConfigurationImpl holds.
        assertEquals("MW", NMGConfigurationUnity.nmg_configuration_getGameCode());
        assertEquals("dev", NMGConfigurationUnity.nmg_configuration_getZone());
        assertEquals("onestore", NMGConfigurationUnity.nmg_configuration_getMarket());
        assertFalse(NMGConfigurationUnity.nmg_configuration_getUseLog());
        assertTrue(NMGConfigurationUnity.nmg_configuration_getUsePush());
        assertEquals(7, NMGConfigurationUnity.nmg_configuration_getHttpTimeOutSec());
        assertTrue(NMGConfigurationUnity.nmg_configuration_getUseFixedPlayerId());
        assertEquals("2", NMGConfigurationUnity.nmg_configuration_getLocalizedLevel());
        assertEquals("http://127.0.0.1:9/gmc2", NMGConfigurationUnity.nmg_configuration_getGMC2Url());
        assertTrue(NMGConfigurationUnity.nmg_configuration_getIsHiddenNoticeTitleBar());
        assertEquals(8, NMGConfigurationUnity.nmg_configuration_getOTPLength());
        assertEquals(60, NMGConfigurationUnity.nmg_configuration_getOTPLifeCycle());
        assertEquals(3, NMGConfigurationUnity.nmg_configuration_getOTPHistoryPeriod());
        // The SDK version is a fixed value that this test never sets.
        assertEquals("4.4.4.5", NMGConfigurationUnity.nmg_configuration_getSDKVersion());
    }

    @Test
    public void languageCodesBothWaysAndCustomLanguage() {
        // Each code from 0 to 17 must survive a set-then-get round trip; the last code set, 17,
        // leaves the language as vi-vn.
        for (int code = 0; code <= 17; code++) {
            NMGConfigurationUnity.nmg_configuration_setLanguage(code);
            assertEquals(code, NMGConfigurationUnity.nmg_configuration_getLanguage());
        }
        assertEquals("vi-vn", ConfigurationImpl.getInstance().getLanguage());
        // Code 18 is past the known range and leaves the language as NONE.
        NMGConfigurationUnity.nmg_configuration_setLanguage(18);
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());

        // A custom tag not in the table reads back as itself, while the language code reads as 0.
        NMGConfigurationUnity.nmg_configuration_setCustomLanguage("xx-yy");
        assertEquals("xx-yy", NMGConfigurationUnity.nmg_configuration_getCustomLanguage());
        assertEquals(0, NMGConfigurationUnity.nmg_configuration_getLanguage());
        // A custom tag that matches a known language maps back to that language's code, so ja-jp
        // gives 2.
        NMGConfigurationUnity.nmg_configuration_setCustomLanguage("ja-jp");
        assertEquals(2, NMGConfigurationUnity.nmg_configuration_getLanguage());
    }
}
