// Stand-in for the Facebook SDK's ShareDialog (no Facebook service here): show() starts the stand-in
// FacebookActivity for a result; the result, passed to CallbackManager.onActivityResult, becomes the
// callback's Sharer.Result (RESULT_CANCELED is a cancel, an error extra an error).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity mActivity;

    public enum Mode { AUTOMATIC }

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (!FacebookActivity.deliverFailure(resultCode, data, callback)) {
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
    }

    public void show(ShareContent content, Mode mode) {
        Log.d("ShareDialog", "show " + mode + " " + content);
        FacebookActivity.start(mActivity, REQUEST_CODE, FacebookActivity.ACTION_SHARE, String.valueOf(content));
    }
}
