// Stand-in for the Facebook SDK's GraphRequest (no Graph API here): the "me" request answers, on the
// main thread, what the sign-in told about the token's user (id, and name from the current Profile);
// other fields asked for are not known, so they are left out.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        Log.d("GraphRequest", "me " + mParameters.getString("fields"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (mAccessToken != null) {
                    try {
                        me = new JSONObject().put("id", mAccessToken.getUserId());
                        Profile profile = Profile.getCurrentProfile();
                        if (profile != null && mAccessToken.getUserId().equals(profile.getId())) {
                            me.put("name", profile.getName());
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
