/*
 * Starts the activity that the manifest names as launcher, using the package's launch intent,
 * under GameRunner. The tests then act as the Unity side by calling SDKPlugin directly. They check
 * results through return values, the messages UnityPlayer.sentMessages records, logcat lines,
 * started intents and the requests StandIn's server records. Every test depends on start() having
 * run first: it signs the package, mounts an external directory, sends a sticky battery broadcast
 * and brings the activity up, so plugin calls that need a context find game.
 */
package com.fendanix.slg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.PlayStandIn;
import com.android.vending.billing.StandInBillingService;
import com.fendanix.unity_exchange.SDKPlugin;
import com.obdavex.youli.android.api.FYData;
import com.obdavex.youli.android.api.FYUtils;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.SP;
import com.taptap.sdk.TapTapActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandIn;
import standin.StandInServer;

/**
 * The game as Android starts it (SlgMain) with the Unity side played by calling SDKPlugin as the
 * game's scripts do; the passport and pay servers are the stand-in. Run alone, it is the README's
 * start: what it prints shows the calls and the messages sent to Unity.
 */
@RunWith(GameRunner.class)
public class SlgMainTest {
    /**
     * Records requests by path and keeps earlier ones, so tests read a path's count before acting
     * and compare it with the count afterwards.
     */
    private StandInServer server;
    /**
     * Kept so a test can drive the launched activity through pause, stop and destroy after setup.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The launched activity cast to SlgMain; the cast in start() throws ClassCastException if the
     * manifest names another class.
     */
    private SlgMain game;
    private final SDKPlugin plugin = SDKPlugin.instance();

    @Before
    public void start() throws Exception {
        // Sends Robolectric's logcat to standard output, which is what a lone run prints;
        // logs(tag) still reads the same lines back from ShadowLog.
        ShadowLog.stream = System.out;
        server = StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        // an installed app is signed (the passport SDK reads the signature)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        // Registers an sdcard external directory and marks it mounted, so storage-state checks in
        // the game see usable external storage.
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
        // deviceFacts expects getBatteryNumber to return "42", the level extra of this sticky
        // intent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        // the activity the manifest names as launcher, started with the package's launch intent
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolves the class by name from the launch intent instead of naming SlgMain, so the test
        // follows whatever the manifest declares; setup() takes the activity through create,
        // start, resume and visible.
        controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup();
        game = (SlgMain) controller.get();
    }

    /**
     * Returns only the message text of each line logged under tag, in the order logged.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Scans every message sent to Unity and keeps the last one whose method (index 1) matches,
     * returning its payload (index 2), or null when none matched.
     */
    private static String lastMessageTo(String method) {
        String found = null;
        for (String[] m : UnityPlayer.sentMessages()) {
            if (m[1].equals(method)) {
                found = m[2];
            }
        }
        return found;
    }

    @Test
    public void deviceFacts() {
        // The "42" comes from the sticky battery broadcast sent in start().
        assertEquals("42", SDKPlugin.getBatteryNumber(0));
        String first = plugin.getDeviceId();
        // The device id is the MD5 text of FYData's device id, and a second call returns the same
        // value.
        assertEquals(FYUtils.md5Encrypt(FYData.getInstance().getDeviceId(game)), first);
        assertEquals(first, plugin.getDeviceId());
        assertTrue(plugin.GetDeviceInfo().contains(Build.MODEL));
        assertEquals(Locale.getDefault().getCountry(), plugin.getCountry());
        assertEquals(Locale.getDefault().getLanguage(), plugin.getLanguage());
        assertEquals("1.0", plugin.getAppVersion());
        assertEquals(1, plugin.getVersionCode());
        // Both sizes depend on the machine running the test, so they are only checked to be
        // non-negative.
        assertTrue(Long.parseLong(SDKPlugin.getAvailableInternalMemorySize()) >= 0);
        assertTrue(plugin.getFreeSpace() >= 0);
        assertTrue(plugin.getObbDir().endsWith("txwy.xdsdk"));
    }

    @Test
    public void clipboardCopyThenPaste() {
        // The clipboard starts empty and paste returns an empty string rather than null; text
        // copied with surrounding spaces comes back without them, for example " invite-123 " gives
        // "invite-123".
        assertEquals("", plugin.pasteText());
        plugin.copyText(" invite-123 ");
        assertEquals("invite-123", plugin.pasteText());
    }

    @Test
    public void loginIdsLanguageAndPushSwitchReachThePushRegistration() throws Exception {
        // Points push registration at the local server; before counts earlier /push requests, so
        // only new ones are checked.
        plugin.setGcmURL("https://127.0.0.1/push");
        int before = server.received("/push").size();
        // Login alone triggers one registration, the first request past before.
        plugin.doLogin("s7", "p1", "u1");
        PlayStandIn.waitFor(() -> server.received("/push").size() > before);
        // A language change stores the language under Constants.LANGUAGE and triggers a second
        // registration. That request, at index before+1, carries lang "en" and the serverid "s7"
        // given at login.
        plugin.setLanguage("en");
        assertEquals("en", SP.getString(game, Constants.LANGUAGE, ""));
        PlayStandIn.waitFor(() -> server.received("/push").size() > before + 1);
        Map<String, String> registration = server.received("/push").get(before + 1);
        assertEquals("en", registration.get("lang"));
        assertEquals("s7", registration.get("serverid"));

        // With system push off, a further language change must send nothing: after a fixed 300 ms
        // wait the count is still before+2.
        plugin.setSystempush(false);
        plugin.setLanguage("kr");
        Thread.sleep(300);
        assertEquals(before + 2, server.received("/push").size());
        // Clears the push URL this test set at its start.
        plugin.setGcmURL("");
    }

    @Test
    public void roleUpdateIsTracked() {
        // Updating the role to level 4 logs a tracked event whose name begins ex_level_4 and
        // stores "4" in the static SDKPlugin.mLevel.
        plugin.doUpdateRole("4");
        assertTrue(logs("AppsFlyerLib").stream().anyMatch(m -> m.startsWith("trackEvent ex_level_4")));
        assertEquals("4", SDKPlugin.mLevel);
    }

    /**
     * Sends a UTF-8 body to the local server and returns the whole response as text;
     * setDoOutput(true) makes HttpURLConnection use POST.
     */
    private static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void verifyPaymentWithTheVerifyUrl() throws Exception {
        // The server issues an order id first, so that the verify URL knows the order the receipt
        // names; the id is the msg field of the JSON answer.
        String order = new JSONObject(post("/srv/getorder.ashx", "pid=gem.1&amount=0.99")).getString("msg");
        SDKPlugin.setVerifyURL("https://127.0.0.1/verify");
        // The receipt is JSON whose developerPayload is itself a JSON string holding orderid,
        // hence the double escaping.
        String receipt = "{\"productId\":\"gem.1\",\"purchaseState\":0,\"developerPayload\":\"{\\\"orderid\\\":\\\"" + order + "\\\"}\"}";
        // 0 means verified; the same receipt with an order the server never issued gets -1.
        assertEquals(0, SDKPlugin.verifyPayment(receipt, ""));
        assertEquals(-1, SDKPlugin.verifyPayment(receipt.replace(order, "GP-unknown"), ""));
    }

    @Test
    public void storeInfoQueriesProducts() throws Exception {
        // Binds the billing service and adds gem.1 priced at 990000 micros (0.99 USD) before the
        // store query.
        PlayStandIn.bind();
        StandInBillingService.addProduct("gem.1", 990000, "USD", "Gems", "A few gems");
        int before = UnityPlayer.sentMessages().size();
        // setStroeInfo takes a JSON object keyed by sku and answers later with a message to Unity.
        // The test waits for any new message, then expects an empty payload sent to
        // onQueryWithProductsReturnCall.
        plugin.setStroeInfo("{\"gem.1\":\"1\"}");
        PlayStandIn.waitFor(() -> UnityPlayer.sentMessages().size() > before);
        assertEquals("", lastMessageTo("onQueryWithProductsReturnCall"));
        // Product details are then available per sku as JSON with mTitle and mCur; an unknown sku
        // gives an empty string.
        JSONObject sku = new JSONObject(plugin.getProductsBySku("gem.1"));
        assertEquals("Gems", sku.getString("mTitle"));
        assertEquals("USD", sku.getString("mCur"));
        assertEquals("", plugin.getProductsBySku("gem.unknown"));
    }

    @Test
    public void trackEvtOnce() {
        // The same event name tracked twice yields exactly one log line, so a repeated name is not
        // tracked again.
        plugin.trackEvt("first_battle");
        plugin.trackEvt("first_battle");
        assertEquals(1, logs("AppsFlyerLib").stream().filter(m -> m.startsWith("trackEvent first_battle")).count());
    }

    @Test
    public void loadAssetBundleFromObbOrAssets() throws Exception {
        // The OBB file sits in the app's OBB directory. It is deleted first so that the next two
        // loads read the APK assets.
        File obb = new File(game.getObbDir(), "main.1.txwy.xdsdk.obb");
        obb.delete();
        assertArrayEquals("asset bundle from assets\n".getBytes(StandardCharsets.UTF_8), plugin.LoadAB("ab_assets.bytes"));
        // A bundle that exists nowhere gives an empty array, not null.
        assertArrayEquals(new byte[0], plugin.LoadAB("ab_missing.bytes"));
        obb.getParentFile().mkdirs();
        // Writes a zip with the bundle under assets/. Once that file exists, LoadAB returns its
        // bytes instead of the asset's, and still returns an empty array for a name the zip lacks.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/ab_assets.bytes"));
            zip.write("from the obb".getBytes(StandardCharsets.UTF_8));
        }
        assertArrayEquals("from the obb".getBytes(StandardCharsets.UTF_8), plugin.LoadAB("ab_assets.bytes"));
        assertArrayEquals(new byte[0], plugin.LoadAB("ab_missing.bytes"));
        // Removed again so that later loads go back to the assets.
        obb.delete();
    }

    @Test
    public void wakeLockIsHeldOnceUntilDestroy() {
        // Calling twice must not leave a hold behind: the latest wake lock is held now and
        // released once the activity is destroyed.
        SDKPlugin.wakeLock();
        SDKPlugin.wakeLock();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void openTapTapForum() {
        // Starts an explicit activity with a non-empty app_id extra.
        plugin.openTapTapForum();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(TapTapActivity.class.getName(), started.getComponent().getClassName());
        assertNotEquals("", started.getStringExtra("app_id"));
    }

    /**
     * Takes the intent the game last started for a result and consumes it, then builds it as
     * XDWayLoginActivity whatever class the intent names.
     */
    private Activity next() {
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(XDWayLoginActivity.class, intent).setup().get();
    }

    /**
     * Idles the main looper so the fragment's page has loaded, then takes the WebView with id
     * wv_content from the first fragment's view and returns the last URL loaded into it.
     */
    private static String pageUrl(Activity host) {
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = ((FragmentActivity) host).getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(XDHelper.getIdentifier(host, "wv_content", "id"));
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void xdLoginThenAccountPages() throws Exception {
        // No account is stored before login, so the info is an empty string.
        assertEquals("", plugin.getInitAccountInfo());
        plugin.xdLogin();
        Activity login = next();
        Thread.sleep(510);
        login.findViewById(XDHelper.getIdentifier(login, "login_guest_btn_layout_id", "id")).performClick();
        // Guest login asks for confirmation; pressing the positive button accepts it, and the
        // session id then reaches Unity asynchronously.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayStandIn.waitFor(() -> lastMessageTo("onXdLoginReturnCall") != null);
        JSONObject account = new JSONObject(plugin.getInitAccountInfo());
        // The sid sent to onXdLoginReturnCall equals the sid in the stored account info, which
        // also flags a guest account.
        assertEquals(account.getString("sid"), lastMessageTo("onXdLoginReturnCall"));
        assertTrue(account.getBoolean("isGuest"));

        plugin.userCenter();
        String url = pageUrl(next());
        // The user-center URL starts with appid 1001, SDKPlugin.mSid and the account uid; the URL
        // doubles as the assertion message, so a mismatch prints it.
        assertTrue(url, url.startsWith("https://127.0.0.1?appid=1001&s=" + SDKPlugin.mSid + "&uid=" + account.getInt("uid") + "&"));
        plugin.bugReport();
        // The bug-report page has the same appid and session, with no uid.
        assertTrue(pageUrl(next()).startsWith("https://127.0.0.1/?appid=1001&s=" + SDKPlugin.mSid + "&"));

        // Changing login clears the account info and starts the login activity again for a result.
        plugin.xdChangeLogin();
        assertEquals("", plugin.getInitAccountInfo());
        assertEquals(XDWayLoginActivity.class.getName(),
                shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void cameraAndGalleryPicturesGoToTheAvatarPath() throws Exception {
        File avatar = new File(game.getFilesDir(), "avatar.png");
        plugin.setAvatarSavePath(avatar.getPath());
        // The camera is asked for ACTION_IMAGE_CAPTURE; returning a 4×4 bitmap in the data extra
        // makes the game write a non-empty file at the avatar path.
        plugin.openCamera();
        Intent camera = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(game).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(avatar.length() > 0);

        // The gallery is asked for ACTION_PICK; returning a file Uri makes the game copy that
        // file's bytes, unchanged, to the avatar path, replacing the camera picture.
        File picked = new File(game.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), "picked picture".getBytes(StandardCharsets.UTF_8));
        plugin.openGallery();
        Intent gallery = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(game).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("picked picture", new String(Files.readAllBytes(avatar.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void openUrlOutside() {
        // The link is opened outside the app as ACTION_VIEW, with the same URL as its data.
        plugin.openOutWebView("https://example.com/notice");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/notice", view.getDataString());
    }

    @Test
    public void storeReviewShowsThePrompt() {
        // Idles the main looper so that anything storeReview posted runs before the dialog is
        // checked.
        plugin.storeReview();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
