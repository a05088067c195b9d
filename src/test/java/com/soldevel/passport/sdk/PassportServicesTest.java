/*
 * Drives the SDK's static entry points from a plain Robolectric activity and checks what they
 * leave behind: log lines per tag for the analytics calls, listener answers for the OBB checks,
 * intents started on the activity for shares and permission requests, and shared preferences and
 * dialogs for the rest. Each test method gets its own instance, so `act` is a freshly set-up
 * activity every time. Asynchronous answers are awaited with Game.waitFor before asserting. The
 * permission test follows the SDK's started intent into a real PermissionsActivity and feeds it
 * the system's answer by hand.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tracking, OBB checks, shares and permissions as a game calls them through SDKTxwyPassport. */
@RunWith(RobolectricTestRunner.class)
public class PassportServicesTest {
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Counts the lines logged under `tag` whose message begins with `start`. The trailing space
     * most callers add makes the prefix match one whole event name: "trackEvent signin_8 " cannot
     * also count a "signin_80" event.
     */
    private static long logs(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    @Test
    public void trackingEventsReachTheServicesOnceAsTheRulesSay() {
        // Every call runs twice, so a count of 1 marks an event sent only the first time and a
        // count of 2 marks one sent on each call.
        for (int i = 0; i < 2; i++) {
            SDKTxwyPassport.evtTrack(act, "boss_killed");
            SDKTxwyPassport.evtTrack(act, "stdlevel");
            SDKTxwyPassport.evtCompletedTutorial(act);
            SDKTxwyPassport.evtUnlockedAchievement(act);
            SDKTxwyPassport.trackAccount(act, "s1", 12);
        }
        // The custom event boss_killed was tracked twice but reaches AppsFlyer, Firebase and the
        // Facebook logger once each.
        assertEquals(1, logs("AppsFlyerLib", "trackEvent boss_killed "));
        assertEquals(1, logs("FirebaseAnalytics", "logEvent boss_killed "));
        assertEquals(1, logs("AppEventsLogger", "app  logEvent boss_killed "));
        // a standard event goes out under the services' own names only
        assertEquals(1, logs("AppsFlyerLib", "trackEvent af_add_to_cart "));
        assertEquals(1, logs("FirebaseAnalytics", "logEvent add_to_cart "));
        assertEquals(1, logs("AppEventsLogger", "app  logEvent fb_mobile_add_to_cart "));
        // The raw name "stdlevel" given by the game is never sent to AppsFlyer, although it was
        // tracked twice.
        assertEquals(0, logs("AppsFlyerLib", "trackEvent stdlevel "));
        // Tutorial completion goes out once to each of the three services under that service's own
        // event name.
        assertEquals(1, logs("AppsFlyerLib", "trackEvent af_tutorial_completion "));
        assertEquals(1, logs("FirebaseAnalytics", "logEvent tutorial_complete "));
        assertEquals(1, logs("AppEventsLogger", "app  logEvent fb_mobile_tutorial_completion "));
        // Only AppsFlyer and Firebase are checked for the achievement event.
        assertEquals(1, logs("AppsFlyerLib", "trackEvent af_achievement_unlocked "));
        assertEquals(1, logs("FirebaseAnalytics", "logEvent unlock_achievement "));
        // the level goes out every time
        assertEquals(2, logs("TapDB", "setLevel 12"));
        assertEquals(2, logs("AppsFlyerLib", "trackEvent af_level_achieved "));
        assertEquals(2, logs("FirebaseAnalytics", "logEvent level_up "));
        // The tutorial flag ends at 1 in shared preferences; the default of 0 would show if
        // nothing had been stored.
        assertEquals(1, SP.getInt(act, Constants.ROLE_TUTORIAL, 0));
    }

    @Test
    public void loginTimeIsTrackedOncePerBucket() {
        // Stores the first-use time in epoch seconds, 30000 s (about 8.3 hours) before now. That
        // elapsed time must fall in the bucket named signin_8 and not signin_4.
        SP.putLong(act, Constants.FIRST_USED_TIME, System.currentTimeMillis() / 1000 - 30000);
        ThirdParty.trackLoginTime(act);
        // The second call in the same bucket adds nothing, so the count stays at 1.
        ThirdParty.trackLoginTime(act);
        assertEquals(1, logs("AppsFlyerLib", "trackEvent signin_8 "));
        assertEquals(0, logs("AppsFlyerLib", "trackEvent signin_4 "));
    }

    @Test
    public void obbChecksAnswerForAPresentAbsentAndWrongFile() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        List<String> answers = new ArrayList<>();
        // Records the result flag and only the first line of the message, so a multi-line message
        // compares on its first line, as in "false Error Code:90002".
        SDKTxwyPassport.VerifyObbFileListener listener = (ok, code) -> answers.add(ok + " " + code.split("\n")[0]);
        // With no OBB file yet, the size check answers 90002 and the MD5 check answers 80002. The
        // assert below reads them without waiting.
        SDKTxwyPassport.verifyObbFileSize(act, 5, listener);
        SDKTxwyPassport.verifyObbFileMd5(act, "5d41402abc4b2a76b9719d911017c592", listener);
        // no size given and none configured: no check, no answer
        SDKTxwyPassport.verifyObbFileSize(act, 0, listener);
        assertEquals(Arrays.asList("false Error Code:90002", "false Error Code:80002"), answers);

        // Writes the 5 bytes of "hello" under the activity's OBB dir, at the file name the checks
        // look up.
        try (FileOutputStream out = new FileOutputStream(new File(act.getObbDir(), "main.1.txwy.xdsdk.obb"))) {
            out.write("hello".getBytes("UTF-8"));
        }
        answers.clear();
        SDKTxwyPassport.verifyObbFileSize(act, 5, listener);
        // 5 + 2 × 1048576 = 2097153 bytes, which does not match the 5-byte file, so the answer is
        // error 90006.
        SDKTxwyPassport.verifyObbFileSize(act, 5 + 2 * 1048576L, listener);
        SDKTxwyPassport.verifyObbFileMd5(act, CometUtility.md5("hello"), listener);
        // These answers can arrive later, so the test waits for all three. The MD5 check against
        // "other" starts only after that, so its answer is fourth in the list.
        Game.waitFor(() -> answers.size() == 3);
        SDKTxwyPassport.verifyObbFileMd5(act, CometUtility.md5("other"), listener);
        Game.waitFor(() -> answers.size() == 4);
        assertEquals(Arrays.asList("true Success, Consistent file size！", "false Error Code:90006",
                "true Successful verification!", "false Error Code:80003"), answers);
    }

    /**
     * Registers a package that has only its name set, so the SDK's package manager sees that app
     * as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(act.getPackageManager()).installPackage(info);
    }

    @Test
    public void facebookSharesEndInTheirDelegates() {
        install("com.facebook.katana");
        List<String> feeds = new ArrayList<>();
        // Clears the shared static click time, which an earlier test may have set, so this first
        // share is not dropped by the three-second guard.
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.feedWithLink(act, "https://example.com/news", feeds::add);
        // Keeps the started request so its request code can be answered later.
        ShadowActivity.IntentForResult link = shadowOf(act).getNextStartedActivityForResult();
        // within three seconds another share is dropped
        SDKTxwyPassport.feedWithImage(act, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), feeds::add);
        // No activity was started for the dropped image share.
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        // Answering the link's request with RESULT_OK makes handleActivityResult return true and
        // gives "success" to the link's delegate.
        assertTrue(SDKTxwyPassport.handleActivityResult(act, link.requestCode, Activity.RESULT_OK, new Intent()));

        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.feedWithImage(act, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), feeds::add);
        ShadowActivity.IntentForResult image = shadowOf(act).getNextStartedActivityForResult();
        // A cancel with null data gives "cancel" to the image share's delegate.
        SDKTxwyPassport.handleActivityResult(act, image.requestCode, Activity.RESULT_CANCELED, null);
        // Only the two answered shares reached a delegate; the dropped share added nothing.
        assertEquals(Arrays.asList("success", "cancel"), feeds);
    }

    @Test
    public void twitterInstagramAndLineSharesHandTheImageToTheirApps() throws Exception {
        // one test: FileProvider keeps the cache roots of the first test that calls it
        install("com.twitter.android");
        // The tweet text is the message, one space, then the URL. The image travels as a content
        // Uri from the txwy.xdsdk.fileprovider authority.
        SDKTxwyPassport.twitterFeed(act, "Look", new URL("https://example.com/p"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("Look https://example.com/p", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("txwy.xdsdk.fileprovider", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // The Instagram share is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent instagram = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.instagram.android");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.instagram.android";
        // Makes an ACTION_SEND image intent aimed at the Instagram package resolve, so the SDK
        // finds the app.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(instagram, app);
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.shareWithInstagram(act, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The started intent carries the real send intent in EXTRA_INTENT, so the test unpacks it
        // first.
        sent = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("txwy.xdsdk.fileprovider", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // The LINE share is started without an install or a click reset, and it still launches a
        // chooser around a JPEG send intent addressed to the LINE package.
        SDKTxwyPassport.shareImageToLine(act, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jp.naver.line.android", sent.getComponent().getPackageName());
        assertEquals("image/jpeg", sent.getType());
        assertEquals("txwy.xdsdk.fileprovider", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void anInstagramShareWhoseImageCannotBeWrittenSharesNothing() throws Exception {
        // Mounted storage lets the share get as far as writing the image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the external cache is a plain file, so no image file can be opened under it
        File cache = act.getExternalCacheDir();
        // Replaces the external cache directory with an empty regular file. Delete only succeeds
        // on an empty directory, and the test stops here unless both steps succeed.
        assertTrue(cache.delete() && cache.createNewFile());
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.shareWithInstagram(act, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // No activity started means nothing was shared.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void firebaseMessageSwitchStartsAsConfiguredThenFollowsTheGame() {
        // With the app's meta-data as shipped, the switch reads as open.
        assertTrue(SDKTxwyPassport.isFirbaseMessageSwitchOpen(act));
        // Edits the meta-data in the shadow's package info in place; the next read below reflects
        // the new value.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).applicationInfo
                .metaData.putString("txwy_terms_default_checked_firebase", "false");
        assertFalse(SDKTxwyPassport.isFirbaseMessageSwitchOpen(act));
        // Once the game sets the switch, it reads true even though the meta-data still says
        // "false".
        SDKTxwyPassport.firebaseMessageSwitch(act, true);
        assertTrue(SDKTxwyPassport.isFirbaseMessageSwitchOpen(act));
    }

    @Test
    public void permissionRequestsReturnTheirResult() {
        // nothing is asked for a permission the app holds
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Request code 9, not compulsory; the permission is already granted, so nothing is
        // started.
        SDKTxwyPassport.requstPermissionForResult(act, Manifest.permission.RECORD_AUDIO, 9, false);
        assertNull(shadowOf(act).getNextStartedActivityForResult());

        String[] camera = {Manifest.permission.CAMERA};
        // Camera is not granted, so a screen is started for result under the caller's request code
        // 7.
        SDKTxwyPassport.requstPermissionForResult(act, camera[0], 7, false);
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        // Builds the permissions screen from the exact intent the SDK started, as the system
        // would.
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, request.intent).setup().get();
        assertArrayEquals(camera, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // A grant finishes the screen with RESULT_OK.
        screen.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // a compulsory request that is refused offers the settings; giving up returns the refusal
        SDKTxwyPassport.requstPermissionForResult(act, camera[0], 8, true);
        // Same camera request, now compulsory, with request code 8.
        screen = Robolectric.buildActivity(PermissionsActivity.class, shadowOf(act).getNextStartedActivityForResult().intent).setup().get();
        screen.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal of a compulsory request keeps the screen open and shows a dialog.
        assertFalse(screen.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted to the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
