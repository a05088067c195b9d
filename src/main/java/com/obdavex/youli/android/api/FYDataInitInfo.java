package com.obdavex.youli.android.api;

/**
 * The settings FYData.start needs: app id, app key and channel id (all required), an optional
 * region code for the server host, and the game version (the app's versionName when left empty).
 */
public class FYDataInitInfo {

    private String appId;
    private String appKey;
    private String channelId;
    private String regionCode;
    private String gameVersion;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }
}
