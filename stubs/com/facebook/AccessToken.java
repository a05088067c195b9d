// Stand-in for the Facebook SDK's AccessToken: the signed-in user's grant, set by a sign-in and
// cleared by LoginManager.logOut.
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrent;
    private final String mUserId;

    public AccessToken(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }
}
