// Stand-in for the Facebook SDK's FacebookSdk (no Facebook service here): records that it was
// initialised.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static volatile boolean sInitialized;

    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "sdkInitialize");
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
