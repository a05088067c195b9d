// Stand-in for the Facebook SDK's LoginManager (no Facebook service here): a sign-in starts the
// stand-in FacebookActivity for a result; the result, passed to CallbackManager.onActivityResult,
// becomes the current AccessToken and Profile and the callback's LoginResult (RESULT_CANCELED is a
// cancel, an error extra an error).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final String TAG = "LoginManager";
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        FacebookActivity.start(activity, REQUEST_CODE, FacebookActivity.ACTION_LOGIN, String.valueOf(permissions));
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (FacebookActivity.deliverFailure(resultCode, data, callback)) {
                    return;
                }
                String userId = data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
                AccessToken token = new AccessToken(userId);
                Log.d(TAG, "signed in " + userId);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(FacebookActivity.EXTRA_NAME)));
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        Log.d(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
