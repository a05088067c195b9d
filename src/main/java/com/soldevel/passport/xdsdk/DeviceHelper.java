package com.soldevel.passport.xdsdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.SP;

/**
 * The device id sent to the servers: the system's ANDROID_ID, or the SDK's own id where the
 * system gives none.
 */
public class DeviceHelper {

    public static String getDeviceID(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            CustomDeviceIdHelper.saveCustomDeviceId(ctx);
            id = SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");
        }
        return id;
    }
}
