package com.soldevel.passport.sdk;

/**
 * The signed-in user, as SDKTxwyPassport.getPassportInfo answers the game.
 */
public class SDKTxwyPassportInfo {
    public String sid;
    public int uid;
    public String uname;
    public boolean isGuest;
    public boolean isBindPhoneNum;
    public String platform_uid;
}
