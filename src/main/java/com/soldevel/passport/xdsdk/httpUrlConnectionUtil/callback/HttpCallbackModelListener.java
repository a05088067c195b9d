package com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback;

/**
 * A request's answer, on the main thread: a JSONObject or JSONArray when the reply is JSON,
 * otherwise the reply's text.
 */
public interface HttpCallbackModelListener {
    void onFinish(Object response);

    void onError(Exception e);
}
