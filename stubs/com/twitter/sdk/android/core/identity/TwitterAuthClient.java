// Stand-in for Twitter Kit's TwitterAuthClient (no Twitter service here): authorize() starts the
// stand-in OAuthActivity for a result with its own request code; onActivityResult turns that result
// into the active TwitterSession and the callback's success (RESULT_CANCELED or an error extra is a
// failure).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final String TAG = "TwitterAuthClient";
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> mCallback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        Log.d(TAG, "authorize");
        mCallback = callback;
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class), REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        Callback<TwitterSession> callback = mCallback;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        mCallback = null;
        String error = data == null ? null : data.getStringExtra(OAuthActivity.EXTRA_ERROR);
        if (error != null || resultCode == Activity.RESULT_CANCELED || data == null) {
            callback.failure(new TwitterException(error != null ? error : "Authorize failed: cancelled"));
            return;
        }
        TwitterSession session = new TwitterSession(data.getLongExtra(OAuthActivity.EXTRA_USER_ID, -1),
                data.getStringExtra(OAuthActivity.EXTRA_SCREEN_NAME));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
    }
}
