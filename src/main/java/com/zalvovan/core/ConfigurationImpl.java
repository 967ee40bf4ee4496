/*
 * Holds the platform's settings as plain mutable fields on one shared instance created at class
 * load. Nothing is persisted, so every value returns to the defaults below on each process start.
 * Setters store what they receive without validation, so a null or empty value is kept as it is.
 */
package com.zalvovan.core;

/**
 * The settings behind Configuration and NMGConfigurationUnity, held in memory for the process.
 */
public class ConfigurationImpl {
    private static final ConfigurationImpl instance = new ConfigurationImpl();

    private String gameCode;
    /**
     * Zone defaults to real and market to google; gameCode and gmc2Url are the only fields that
     * start as null.
     */
    private String zone = "real";
    private String market = "google";
    private boolean useLog = true;
    private boolean usePush = false;
    /**
     * A timeout in seconds, 10 by default; the setter does not check its range.
     */
    private int httpTimeOutSec = 10;
    /**
     * Starts as an empty string rather than null, as localizedLevel does.
     */
    private String language = "";
    private boolean useFixedPlayerID = false;
    private String gmc2Url;
    private String localizedLevel = "";

    public static ConfigurationImpl getInstance() {
        return instance;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public boolean getUseLog() {
        return useLog;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    public boolean getUsePush() {
        return usePush;
    }

    public void setUsePush(boolean usePush) {
        this.usePush = usePush;
    }

    public int getHttpTimeOutSec() {
        return httpTimeOutSec;
    }

    public void setHttpTimeOutSec(int httpTimeOutSec) {
        this.httpTimeOutSec = httpTimeOutSec;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean getUseFixedPlayerID() {
        return useFixedPlayerID;
    }

    public void setUseFixedPlayerID(boolean useFixedPlayerID) {
        this.useFixedPlayerID = useFixedPlayerID;
    }

    public String getGmc2Url() {
        return gmc2Url;
    }

    public void setGmc2Url(String gmc2Url) {
        this.gmc2Url = gmc2Url;
    }

    public String getLocalizedLevel() {
        return localizedLevel;
    }

    public void setLocalizedLevel(String localizedLevel) {
        this.localizedLevel = localizedLevel;
    }
}
