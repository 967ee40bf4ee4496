/*
 * Exposes the SDK's global settings to the Unity layer as getter and setter pairs over
 * Configuration and a few public static fields of Session and Configuration. Every public method
 * calls setActivity before it reads or writes any setting, so ActivityManager holds an activity
 * from NMGUnityPlayer whenever none was registered. The class keeps no state of its own, so each
 * getter returns whatever was last stored, whether it was written here or elsewhere. Language
 * crosses the bridge as integer codes 0 to 17. nmg_configuration_getLanguage and
 * nmg_configuration_setLanguage each carry a copy of the same table, so a change to one must be
 * made in the other.
 */
package com.zalvovan.unity;

import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;

public class NMGConfigurationUnity {

    private static final String TAG = NMGConfigurationUnity.class.getSimpleName();
    public static final String VERSION = "4.4.0.1";

    /**
     *
     * @return 게임코드
     */
    public static String nmg_configuration_getGameCode() {
        // Each accessor begins with this call so the activity is in place before Configuration is
        // touched; the call costs nothing once an activity is set.
        setActivity();
        return Configuration.getGameCode();
    }

    /**
     *
     * @param gameCode 게임코드
     */
    public static void nmg_configuration_setGameCode(final String gameCode) {
        setActivity();
        // Passes the string straight through; no format or empty check is made on this side.
        Configuration.setGameCode(gameCode);
    }

    /**
     *
     * @return Zone Info code
     */
    public static String nmg_configuration_getZone() {
        setActivity();
        return Configuration.getZone();
    }

    /**
     *
     * @param zone Zone Info code
     */
    public static void nmg_configuration_setZone(final String zone) {
        setActivity();
        Configuration.setZone(zone);
    }

    public static String nmg_configuration_getMarket() {
        setActivity();
        return Configuration.getMarket();
    }

    public static void nmg_configuration_setMarket(final String market) {
        setActivity();
        Configuration.setMarket(market);
    }

    /**
     *
     * @return 로그 사용 여부
     */
    public static boolean nmg_configuration_getUseLog() {
        setActivity();
        // Returned exactly as stored in Configuration; nothing is cached in this class.
        return Configuration.getUseLog();
    }

    /**
     *
     * @param isUseLog 로그 사용 여부
     */
    public static void nmg_configuration_setUseLog(final boolean isUseLog) {
        setActivity();
        Configuration.setUseLog(isUseLog);
    }

    /**
     *
     * @return HTTP 호출 타임아웃 (sec)
     */
    public static int nmg_configuration_getHttpTimeOutSec() {
        setActivity();
        // The value is in seconds, per the getter's contract.
        return Configuration.getHttpTimeOutSec();
    }

    /**
     *
     * @param httpTimeOutSec HTTP 호출 타임아웃
     */
    public static void nmg_configuration_setHttpTimeOutSec(final int httpTimeOutSec) {
        setActivity();
        // No range check here: zero or negative values go straight to Configuration.
        Configuration.setHttpTimeOutSec(httpTimeOutSec);
    }

    /**
     *
     * @return 언어 설정
     */
    public static int nmg_configuration_getLanguage() {
        setActivity();
        // Maps the enum to its integer code with the same table the setter uses. NONE gives 0, and
        // so does any Language constant not listed in the chain, which therefore reads back as 0.
        Configuration.Language language = Configuration.getLanguage();
        // The enum name is logged before mapping and the code after it, so a mismatch between the
        // two shows up in the log.
        Log.i(TAG, "nmg_configuration_getLanguage " +language.name());
        int value = 0;
        if (language == Configuration.Language.NONE) {
            value =0;
        } else if (language == Configuration.Language.KOREAN) {
            value = 1;
        } else if (language == Configuration.Language.JAPANESE) {
            value = 2;
        } else if (language == Configuration.Language.ENGLISH) {
            value = 3;
        } else if (language == Configuration.Language.THAI) {
            value = 4;
        } else if (language == Configuration.Language.SIMPLIFIED_CHINESE) {
            value = 5;
        } else if (language == Configuration.Language.TRADITIONAL_CHINESE) {
            value = 6;
        } else if (language == Configuration.Language.TURKISH) {
            value = 7;
        } else if (language == Configuration.Language.ARABIC) {
            value = 8;
        } else if (language == Configuration.Language.FRENCH) {
            value = 9;
        } else if (language == Configuration.Language.ITALIAN) {
            value = 10;
        } else if (language == Configuration.Language.GERMAN) {
            value = 11;
        } else if (language == Configuration.Language.SPANISH) {
            value = 12;
        } else if (language == Configuration.Language.PORTUGUESE) {
            value = 13;
        } else if (language == Configuration.Language.INDONESIAN) {
            value = 14;
        } else if (language == Configuration.Language.RUSSIAN) {
            value = 15;
        } else if (language == Configuration.Language.DUTCH) {
            value = 16;
        } else if (language == Configuration.Language.VIETNAMESE) {
            value = 17;
        }
        Log.i(TAG, "nmg_configuration_getLanguage "+value );
        return value;
    }

    /**
     *
     * @param value 언어 설정
     */
    public static void nmg_configuration_setLanguage(final int value) {
        // Defaults to NONE, so any code outside 0 to 17, such as -1 or 18, clears the language
        // instead of being rejected; e.g. 3 selects ENGLISH and 17 selects VIETNAMESE.
        Configuration.Language language = Configuration.Language.NONE;

        if (value == 0) {
            language = Configuration.Language.NONE;
        } else if (value == 1) {
            language = Configuration.Language.KOREAN;
        } else if (value == 2) {
            language = Configuration.Language.JAPANESE;
        } else if (value == 3) {
            language = Configuration.Language.ENGLISH;
        } else if (value == 4) {
            language = Configuration.Language.THAI;
        } else if (value == 5) {
            language = Configuration.Language.SIMPLIFIED_CHINESE;
        } else if (value == 6) {
            language = Configuration.Language.TRADITIONAL_CHINESE;
        } else if (value == 7) {
            language = Configuration.Language.TURKISH;
        } else if (value == 8) {
            language = Configuration.Language.ARABIC;
        } else if (value == 9) {
            language = Configuration.Language.FRENCH;
        } else if (value == 10) {
            language = Configuration.Language.ITALIAN;
        } else if (value == 11) {
            language = Configuration.Language.GERMAN;
        } else if (value == 12) {
            language = Configuration.Language.SPANISH;
        } else if (value == 13) {
            language = Configuration.Language.PORTUGUESE;
        } else if (value == 14) {
            language = Configuration.Language.INDONESIAN;
        } else if (value == 15) {
            language = Configuration.Language.RUSSIAN;
        } else if (value == 16) {
            language = Configuration.Language.DUTCH;
        } else if (value == 17) {
            language = Configuration.Language.VIETNAMESE;
        }
        // Here setActivity runs after the mapping, which still comes before Configuration is
        // touched, because the mapping uses only the enum.
        setActivity();
        Configuration.setLanguage(language);
    }

    /**
     *
     * @return 별도 설정한 언어 코드
     */
    public static String nmg_configuration_getCustomLanguage() {
        setActivity();
        return Configuration.getCustomLanguage();
    }

    /**
     * 언어 코드를 별도 설정
     *
     * @param customLanguage 언어 코드
     */
    public static void nmg_configuration_setCustomLanguage(final String customLanguage) {
        setActivity();
        // The code is passed through unchanged; it is not checked against the integer Language
        // table.
        Configuration.setCustomLanguage(customLanguage);
    }

    /**
     *
     * @return push 사용 여부
     */
    public static boolean nmg_configuration_getUsePush() {
        setActivity();
        return Configuration.getUsePush();
    }

    /**
     *
     * @param usePush push 사용 여부
     */
    public static void nmg_configuration_setUsePush(final boolean usePush) {
        setActivity();
        Configuration.setUsePush(usePush);
    }

    /**
     *
     * @return 사용자 고유 ID 사용 여부
     */
    public static boolean nmg_configuration_getUseFixedPlayerId() {
        setActivity();
        return Configuration.getUseFixedPlayerID();
    }

    /**
     *
     * @param value 사용자 고유 ID 사용 설정
     */
    public static void nmg_configuration_setUseFixedPlayerId(final boolean value) {
        setActivity();
        Configuration.setUseFixedPlayerID(value);
    }

    /**
     *
     * @return OTP 길이
     */
    public static int nmg_configuration_getOTPLength() {
        setActivity();
        // The OTP settings live in public static Session fields and are read and written directly,
        // not through Configuration.
        return Session.OTP_LENGTH;
    }

    /**
     *
     * @param OTPLength OTP 길이
     */
    public static void nmg_configuration_setOTPLength(final int OTPLength) {
        setActivity();
        // An unchecked static assignment, so the new length applies to every later reader of
        // Session.OTP_LENGTH in the process.
        Session.OTP_LENGTH = OTPLength;
    }

    /**
     *
     * @return OTP 유효기간
     */
    public static int nmg_configuration_getOTPLifeCycle() {
        setActivity();
        return Session.OTP_LIFE_CYCLE;
    }

    /**
     *
     * @param OTPLifeCycle OTP 유효기간
     */
    public static void nmg_configuration_setOTPLifeCycle(final int OTPLifeCycle) {
        setActivity();
        // The same direct, unchecked assignment as for OTP_LENGTH.
        Session.OTP_LIFE_CYCLE = OTPLifeCycle;
    }

    /**
     *
     * @return OTP 히스토리를 가져오기 위한 기간
     */
    public static int nmg_configuration_getOTPHistoryPeriod() {
        setActivity();
        return Session.OTP_HISTORY_PERIOD;
    }

    /**
     *
     * @param OTPHistoryPeriod OTP 히스토리를 가져오기 위한 기간
     */
    public static void nmg_configuration_setOTPHistoryPeriod(final int OTPHistoryPeriod) {
        setActivity();
        // The same direct, unchecked assignment; a zero or negative period is stored as given.
        Session.OTP_HISTORY_PERIOD = OTPHistoryPeriod;
    }

    /**
     *
     * @return 공지 타이틀바 숨기기 상태
     */
    public static boolean nmg_configuration_getIsHiddenNoticeTitleBar() {
        setActivity();
        return Configuration.IS_HIDDEN_NOTICE_TITLE_BAR;
    }

    /**
     *
     * @param isHidden 공지 타이틀바 숨기기 상태
     */
    public static void nmg_configuration_setIsHiddenNoticeTitleBar(final boolean isHidden) {
        setActivity();
        // Writes the public static flag directly instead of going through a setter.
        Configuration.IS_HIDDEN_NOTICE_TITLE_BAR = isHidden;
    }

    /**
     *
     * @return localizedLevel 설정
     */
    public static String nmg_configuration_getLocalizedLevel() {
        setActivity();
        return Configuration.getLocalizedLevel();
    }

    /**
     *
     * @param localizedLevel 설정
     */
    public static void nmg_configuration_setLocalizedLevel(final String localizedLevel) {
        setActivity();
        // Passed through as a string without checking its format.
        Configuration.setLocalizedLevel(localizedLevel);
    }

    /**
     *
     * @return GMC2 URL
     */
    public static String nmg_configuration_getGMC2Url() {
        setActivity();
        return Configuration.getGMC2Url();
    }

    /**
     *
     * @param gmc2Url GMC2 URL
     */
    public static void nmg_configuration_setGMC2Url(final String gmc2Url) {
        setActivity();
        Configuration.setGMC2Url(gmc2Url);
    }

    /**
     *
     * @return SDK 버전
     */
    public static String nmg_configuration_getSDKVersion() {
        setActivity();
        // Read-only: this bridge offers no setter for the SDK version.
        return Configuration.getSDKVersion();
    }


    /**
     * Fills in the activity only when ActivityManager has none, so an activity registered
     * elsewhere is never replaced by NMGUnityPlayer's current one. While one is set, later calls
     * do nothing.
     */
    private static void setActivity() {
        if (ActivityManager.getInstance().getActivity() == null) {
            ActivityManager.getInstance().setActivity(NMGUnityPlayer.getCurrentActivity());
        }
    }
}
