package com.soldevel.passport.xdsdk;

/**
 * Login events that the login screen shows; set on CometPassport by XDWayLoginActivity.
 */
public interface ILoginEventListener {
    /** The server answered ret 32203: the service is stopped; msg is the reply's message. */
    void stopService(String msg);
}
