package com.obdavex.youli.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device UUID kept in preferences, so it stays the same across starts. It is made from
 * ANDROID_ID where the device has one, else at random.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "fydata_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final String uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            String androidId = DeviceInfo.getAndroidID(context);
            if (androidId != null && androidId.length() > 0) {
                id = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            } else {
                id = UUID.randomUUID().toString();
            }
            prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
        }
        uuid = id;
    }

    public String getDeviceUUID() {
        return uuid;
    }
}
