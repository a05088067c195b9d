package com.soldevel.passport.xdsdk;

import android.content.Context;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.SP;

import java.util.UUID;

/**
 * The SDK's own device id (sent as "guid" by CometUtility.setPost): made once, then kept.
 */
public class CustomDeviceIdHelper {

    public static void saveCustomDeviceId(Context ctx) {
        if (TextUtils.isEmpty(SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, ""))) {
            SP.putString(ctx, Constants.CUSTOM_DEVICE_ID, UUID.randomUUID().toString());
        }
    }
}
