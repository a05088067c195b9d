// Stand-in for Twitter Kit's TwitterCore: holds the session manager of the signed-in Twitter user.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore sInstance = new TwitterCore();
    private final SessionManager<TwitterSession> mSessionManager = new SessionManager<TwitterSession>();

    public static TwitterCore getInstance() {
        return sInstance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return mSessionManager;
    }
}
