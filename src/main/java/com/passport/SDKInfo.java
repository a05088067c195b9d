package com.passport;

/**
 * The signed-in user with the play-time limits (CometPassport.getPassportInfoCN).
 */
public class SDKInfo {
    public String sid;
    public int uid;
    public int onlineSeconds;
    public int limitSeconds;
    public boolean isMinor;
    public boolean isVerificated;
    public boolean isRestricted;
}
