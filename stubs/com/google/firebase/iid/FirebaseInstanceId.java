// Stand-in for Firebase's FirebaseInstanceId: without the Firebase service no push token is issued,
// so getToken() gives null, as the real one does before a token exists.
package com.google.firebase.iid;

import android.util.Log;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        Log.d("FirebaseInstanceId", "getToken: no token");
        return null;
    }
}
