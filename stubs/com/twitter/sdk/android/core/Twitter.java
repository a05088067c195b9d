// Stand-in for Twitter Kit's Twitter (no Twitter service here): logs the initialisation.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

public class Twitter {

    public static void initialize(Context context) {
        Log.d("Twitter", "initialize");
    }
}
