// Stand-in for Google Play services' AdvertisingIdClient: there are no Play services here, so
// getAdvertisingIdInfo throws GooglePlayServicesNotAvailableException, as on a device without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        Log.d("AdvertisingIdClient", "getAdvertisingIdInfo: Google Play services not available");
        throw new GooglePlayServicesNotAvailableException(1);
    }

    public static final class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
