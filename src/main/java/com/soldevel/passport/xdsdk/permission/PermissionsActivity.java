/*
 * Runs one permission request per launch and turns its outcome into an activity result.
 * startActivityForResult packs the permissions and two flags into the intent, and onCreate asks
 * only on a fresh start, so a recreated instance waits for the pending answer instead of asking
 * twice. onRequestPermissionsResult either finishes or, for a refused compulsory request, shows
 * the settings dialog. The dialog's settings button sets mCheckOnResume, so onResume checks each
 * permission again on return and feeds the checks back into the same decision. finishWith sets the
 * result for every outcome except a launch without permissions, which just finishes.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Asks for runtime permissions and returns to the caller's onActivityResult with its request
 * code: RESULT_OK when all were granted, RESULT_CANCELED otherwise, with the "permissions" and
 * "grantResults" in the data. A compulsory request that was refused offers the app's settings
 * until the permissions are granted or the user gives up.
 */
public class PermissionsActivity extends Activity {
    private static final String TAG = "SDK PermissionsActivity";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_SIGN_POP_UP_BOX = "isSignPopUpBox";
    private static final String EXTRA_COMPULSORY = "isCompulsory";
    /**
     * Used only between requestPermissions and its callback; onResume passes it again when it
     * replays the result itself.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    private String[] mPermissions;
    /**
     * Set only by the dialog's settings button, so onResume re-checks only after a trip to the
     * settings screen; it is cleared before the check so a later resume doesn't repeat it.
     */
    private boolean mCheckOnResume = false;

    /** isSignPopUpBox: the request is the one-time alert, so HAS_SHOW_PERMISSIONS_ALERT is set. */
    public static void startActivityForResult(Activity activity, boolean isSignPopUpBox, boolean isCompulsory,
                                              int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_SIGN_POP_UP_BOX, isSignPopUpBox);
        intent.putExtra(EXTRA_COMPULSORY, isCompulsory);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // With nothing to ask, the activity finishes without setResult, so the caller gets
        // RESULT_CANCELED and no data.
        if (mPermissions == null) {
            finish();
            return;
        }
        // Only on a first creation: after a recreation the earlier request is still pending, and
        // asking again would show the system prompt twice.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(EXTRA_SIGN_POP_UP_BOX, false)) {
                SP.putBoolean(this, Constants.HAS_SHOW_PERMISSIONS_ALERT, true);
            }
            requestPermissions(mPermissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the app's settings
        if (mCheckOnResume) {
            mCheckOnResume = false;
            // Rebuilds the results the system would have delivered, one checkSelfPermission per
            // permission, in the order of mPermissions.
            int[] grantResults = new int[mPermissions.length];
            for (int i = 0; i < mPermissions.length; i++) {
                grantResults[i] = checkSelfPermission(mPermissions[i]);
            }
            // Goes through the normal result path, so a permission that is still missing brings
            // the dialog back.
            onRequestPermissionsResult(PERMISSION_REQUEST_CODE, mPermissions, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty array counts as not granted, since the loop alone would leave it true;
        // otherwise every entry must be PERMISSION_GRANTED, e.g. {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        LogUtil.d(TAG, "granted: " + granted);
        // A refused request that isn't compulsory finishes at once with RESULT_CANCELED; a
        // compulsory one keeps the activity open on the dialog.
        if (!granted && getIntent().getBooleanExtra(EXTRA_COMPULSORY, false)) {
            showMissingPermissionDialog(permissions, grantResults);
        } else {
            finishWith(granted ? RESULT_OK : RESULT_CANCELED, permissions, grantResults);
        }
    }

    /**
     * Back and taps outside can't close the dialog, so the user must pick settings or quit.
     */
    private void showMissingPermissionDialog(final String[] permissions, final int[] grantResults) {
        new AlertDialog.Builder(this)
                .setMessage(XDHelper.getStringByLocale(this, "MSG_PERMISSION_NEEDED"))
                .setCancelable(false)
                .setPositiveButton(XDHelper.getStringByLocale(this, "MSG_PERMISSION_SETTINGS"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before leaving so that onResume knows to re-check once the settings
                        // screen is closed.
                        mCheckOnResume = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI opens this app's own details page, where its permissions
                        // can be switched on.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(XDHelper.getStringByLocale(this, "MSG_PERMISSION_QUIT"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Quitting returns the results the dialog was shown for, not a fresh
                        // check.
                        finishWith(RESULT_CANCELED, permissions, grantResults);
                    }
                })
                .show();
    }

    /**
     * The arrays go back as delivered or rebuilt, so the caller can see which permission failed;
     * resultCode gives the overall outcome.
     */
    private void finishWith(int resultCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent();
        data.putExtra("permissions", permissions);
        data.putExtra("grantResults", grantResults);
        setResult(resultCode, data);
        finish();
    }
}
