// Stand-in for Twitter Kit's SessionManager: the active session, set by a sign-in
// (TwitterAuthClient.onActivityResult).
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T mActiveSession;

    public synchronized T getActiveSession() {
        return mActiveSession;
    }

    public synchronized void setActiveSession(T session) {
        mActiveSession = session;
    }
}
