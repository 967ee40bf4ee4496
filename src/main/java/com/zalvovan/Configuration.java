package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

import java.util.Locale;

/**
 * Static facade over the ConfigurationImpl singleton. Every accessor below re-fetches the instance
 * and holds no state here, so any value set through this class is shared process-wide.
 */
public class Configuration
{
    static final String  TAG = "Configuration";
    /**
    Zalvovan 안드로이드 SDK 버전 (4.4.#.###).<br>
    "4.4" : Zalvovan 안드로이드 SDK 메이저 버전<br>
    "#" : 패치 버전<br>
    "###" : QA 버전<br>
     */
    private static final String NETMARBLES_ANDROID_SDK_VERSION = "4.4";
    private static final String PATCH_VERSION = "4";
    private static final String QA_VERSION = "5";

    public static String getSDKVersion() {
        return NETMARBLES_ANDROID_SDK_VERSION + "." + PATCH_VERSION + "." + QA_VERSION;
    }
    /**
     * Returns only the major part ("4.4"), without the patch or QA parts.
     */
    public static String getMajorVersion() {
        return NETMARBLES_ANDROID_SDK_VERSION;
    }

    public static String getGameCode() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        return config.getGameCode();
    }

    public static void setGameCode(String gameCode) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        config.setGameCode(gameCode);
    }

    public static String getZone() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        return config.getZone();
    }

    public static void setZone(String zone) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        config.setZone(zone);
    }

    public static String getMarket() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        return config.getMarket();
    }

    public static void setMarket(String market) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        config.setMarket(market);
    }

    public static boolean getUseLog() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        return config.getUseLog();
    }

    public static void setUseLog(boolean useLog) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        config.setUseLog(useLog);
    }

    public static boolean getUsePush() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        return config.getUsePush();
    }

    public static void setUsePush(boolean usePush) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        config.setUsePush(usePush);
    }

    public static int getHttpTimeOutSec() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        return config.getHttpTimeOutSec();
    }

    public static void setHttpTimeOutSec(int httpTimeoutSec) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        config.setHttpTimeOutSec(httpTimeoutSec);
    }

    /**
     * The stored string is mapped back through Language.getLanguage. Any code that doesn't exactly
     * match a listed value, including one stored by setCustomLanguage, reads back as NONE.
     */
    public static Language getLanguage() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        String lang = config.getLanguage();
        return Language.getLanguage(lang);
    }

    /**
     * A null argument is stored as NONE's value rather than null, so the enum path never writes
     * null.
     */
    public static void setLanguage(Language language) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        if (language == null)
            config.setLanguage(Language.NONE.getValue());
        else
            config.setLanguage(language.getValue());
    }

    /**
     * Returns the raw stored string from the same field getLanguage reads. Unlike getLanguage, it
     * does not collapse unknown codes to NONE.
     */
    public static String getCustomLanguage() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        return config.getLanguage();
    }

    /**
     * Writes the same field as setLanguage without checking the value, so each call overwrites the
     * other.
     */
    public static void setCustomLanguage(String language) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        config.setLanguage(language);
    }

    public static boolean getUseFixedPlayerID() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        return config.getUseFixedPlayerID();
    }

    public static void setUseFixedPlayerID(boolean useFixed) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        config.setUseFixedPlayerID(useFixed);
    }

    public static void setGMC2Url(String url) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        config.setGmc2Url(url);
    }

    public static String getGMC2Url() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        return config.getGmc2Url();
    }

    public static void setLocalizedLevel(String level) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        config.setLocalizedLevel(level);
    }

    public static String getLocalizedLevel() {
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        return config.getLocalizedLevel();
    }

    /**
     * Unlike the accessors above, these are plain mutable statics on this class and do not go
     * through ConfigurationImpl. Writes take effect process-wide and are not validated.
     */
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
    public static boolean IS_CLEAR_FULLSCREEN = true;
    public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;
    public static boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;
    public static boolean USE_KAKAO_SDK_VERSION_2 = false;

    //Enums
    /**
     지원하는 언어를 나타냅니다.
     */
    public enum Language
    {
        /**
         언어를 지정하지 않음
         */
        NONE("", null),
        /**
         한국어
         */
        KOREAN("ko-kr", new Locale("ko","KR")),
        /**
         일본어
         */
        JAPANESE("ja-jp", new Locale("ja", "JP")),
        /**
         영어
         */
        ENGLISH("en-us", new Locale("en", "US")),
        /**
         태국어
         */
        THAI("th-th", new Locale("th", "TH")),
        /**
         중국어(간체)
         */
        SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")),
        /**
         중국어(번체)
         */
        TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")),
        /**
         터키어
         */
        TURKISH("tr-tr", new Locale("tr", "TR")),
        /**
         아라비아어
         */
        ARABIC("ar-eg", new Locale("ar", "EG")),
        /**
         프랑스어
         */
        FRENCH("fr-fr", new Locale("fr", "FR")),
        /**
         이탈리아어
         */
        ITALIAN("it-it", new Locale("it", "IT")),
        /**
         독일어
         */
        GERMAN("de-de", new Locale("de", "DE")),
        /**
         스페인어
         */
        SPANISH("es-es", new Locale("es", "ES")),
        /**
         포르투갈어
         */
        PORTUGUESE("pt-pt", new Locale("pt", "PT")),
        /**
         인도네시아어
         */
        INDONESIAN("id-id", new Locale("id", "ID")),
        /**
         러시아어
         */
        RUSSIAN("ru-ru", new Locale("ru", "RU")),
        /**
         네덜란드어
         */
        DUTCH("nl-nl", new Locale("nl", "NL")),
        /**
         베트남어
         */
        VIETNAMESE("vi-vn", new Locale("vi", "VN"))
        ;

        /**
         * NONE carries a null Locale, so getLocale callers must handle null.
         */
        private Language(String value, Locale locale) {
            this.value = value;
            this.locale = locale;
        }
        private String value;
        private Locale locale;

        public String getValue() {
            return value;
        }

        public Locale getLocale() { return locale; }
        /**
         * Exact, case-sensitive comparison. A null argument yields false because the constant's
         * value is never null.
         */
        private boolean isSameValue(String value) {
            return this.value.equals(value);
        }

        /**
         * Only exact matches resolve. For example, "ko-kr" gives KOREAN but "ko-KR" gives NONE. A
         * new constant needs its own branch here, or it will always read back as NONE.
         */
        public static Language getLanguage(String language) {
            if (KOREAN.isSameValue(language)) {
                return KOREAN;
            } else if (JAPANESE.isSameValue(language)) {
                return JAPANESE;
            } else if (ENGLISH.isSameValue(language)) {
                return ENGLISH;
            } else if (THAI.isSameValue(language)) {
                return THAI;
            } else if (SIMPLIFIED_CHINESE.isSameValue(language)) {
                return SIMPLIFIED_CHINESE;
            } else if (TRADITIONAL_CHINESE.isSameValue(language)) {
                return TRADITIONAL_CHINESE;
            } else if (TURKISH.isSameValue(language)) {
                return TURKISH;
            } else if (ARABIC.isSameValue(language)) {
                return ARABIC;
            } else if (FRENCH.isSameValue(language)) {
                return FRENCH;
            } else if (ITALIAN.isSameValue(language)) {
                return ITALIAN;
            } else if (GERMAN.isSameValue(language)) {
                return GERMAN;
            } else if (SPANISH.isSameValue(language)) {
                return SPANISH;
            } else if (PORTUGUESE.isSameValue(language)) {
                return PORTUGUESE;
            } else if (INDONESIAN.isSameValue(language)) {
                return INDONESIAN;
            } else if (RUSSIAN.isSameValue(language)) {
                return RUSSIAN;
            } else if (DUTCH.isSameValue(language)) {
                return DUTCH;
            } else if (VIETNAMESE.isSameValue(language)) {
                return VIETNAMESE;
            }

            // Fallback for null, unknown codes and NONE's own value, since NONE is not tested
            // above.
            return NONE;
        }
    }
}
