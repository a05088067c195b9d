package com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback;

/**
 * A request's reply text, on the main thread.
 */
public interface HttpCallbackStringListener {
    void onFinish(String response);

    void onError(Exception e);
}
