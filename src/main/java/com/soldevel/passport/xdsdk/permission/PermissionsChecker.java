/*
 * Reads the app's own package info for the manifest permissions the user must grant at runtime,
 * and checks whether any of a given set is still denied. It keeps only the application context, so
 * a checker doesn't hold on to the activity that made it.
 */
package com.soldevel.passport.xdsdk.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Which runtime permissions the app asks for in its manifest, and which it lacks.
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The dangerous (runtime) permissions the manifest asks for. */
    public String[] GetPermissionsList() {
        List<String> list = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    try {
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                        // protectionLevel also carries flag bits; masking with
                        // PROTECTION_MASK_BASE leaves the base level, so a dangerous permission
                        // with extra flags still matches.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            list.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // a permission the system doesn't know is no runtime permission
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package itself can't be found, the list comes back empty.
            e.printStackTrace();
        }
        return list.toArray(new String[0]);
    }

    /**
     * Stops at the first denied permission; with no arguments it returns false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
