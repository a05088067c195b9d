/*
 * Wraps the Twitter Kit for passport login and guest-account binding. After initialize sets up the
 * kit, login and bindTwitter both authorize through one lazily created TwitterAuthClient. They
 * then pass the session id to CometPassport, either to sign in or to bind the guest account. The
 * id always comes from the session manager's active session, not from the authorize result.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.soldevel.passport.xdsdk.utils.LogUtil;

public class TwitterHelper {
    private final String TAG = "TwitterHelper";
    /**
     * Created on first use by getTwitterAuthClient; it is volatile so that the double-checked lock
     * there publishes it fully.
     */
    volatile TwitterAuthClient authClient;

    private static TwitterHelper instance;

    //单例 单例模式
    public static TwitterHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new TwitterHelper();
        return instance;
    }

    public void initialize(Activity context) {
        Twitter.initialize(context);
    }

    /**
     * Returns the active session's id as text, or "" when there is no session or the id is
     * negative. bindTwitter uses the empty result to decide whether it must authorize first.
     */
    private String getId() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            return "";
        }
        long id = session.getId();
        if (id < 0) {
            return "";
        }
        LogUtil.d(TAG, "getId: " + id);

        return String.valueOf(id);
    }

    private void loginTxwy(Activity context) {
        LogUtil.d(TAG, "loginTxwy");
        CometPassport.model().signWithTwitter(context, getId());
    }


    /**
     * 获取Twitter授权客户端
     */
    public TwitterAuthClient getTwitterAuthClient() {
        LogUtil.d(TAG, "getTwitterAuthClient");
        // Double-checked creation: the unlocked check skips locking once the client exists, and
        // the second check inside the lock stops two threads from both creating one.
        if (authClient == null) {
            synchronized (TwitterHelper.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    public void login(final Activity activity) {
        getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                LogUtil.d(TAG, "Twitter登录成功,开始请求txwy服务器");
                // loginTxwy reads the id from the session manager rather than from result; the
                // result fields below are only logged.
                loginTxwy(activity);
                String userName = result.data.getUserName();
                long userId = result.data.getUserId();
                long id = result.data.getId();
                LogUtil.d(TAG, "twitter_userId: " + userId);
                LogUtil.d(TAG, "twitter_userName: " + userName);
                LogUtil.d(TAG, "twitter_id: " + id);
            }

            @Override
            public void failure(TwitterException exception) {
                LogUtil.d(TAG, "Twitter登录失败 ：" + exception.getMessage());
            }
        });
    }

    public void bindTwitter(final Activity activity) {
        LogUtil.d(TAG, "开始绑定Twitter");
        // With no usable session id, authorize first and bind in the success callback. An
        // authorization failure ends the bind with no further call.
        if (TextUtils.isEmpty(getId())) {
            LogUtil.d(TAG, "Twitter请求授权--");
            getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    CometPassport.model().guestbindingwithTwitter(activity, getId());
                }

                @Override
                public void failure(TwitterException exception) {
                }
            });

        } else {
            LogUtil.d(TAG, "已经授权 直接绑定");
            CometPassport.model().guestbindingwithTwitter(activity, getId());
        }
    }
}
