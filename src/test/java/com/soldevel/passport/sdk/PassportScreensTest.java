/*
 * Checks the screens and web pages the SDK shows a game. These cover the login activity's buttons,
 * fragments and back navigation; pages loaded into its WebView and their JavaScript hooks; the
 * terms gate; the stop-service notice; pay cancellation; and the store-review prompt. Helpers look
 * up views by resource name through XDHelper.getIdentifier, read the fragment held in fl_content
 * and the URL last loaded into its wv_content WebView, and run the main looper so that posted
 * fragment changes settle before assertions. config writes application meta-data, which the tests
 * set before the SDK call that depends on it.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.fragment.XDLoginFragment;
import com.soldevel.passport.xdsdk.fragment.XDTermsFragment;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.ui.TxwyStopServiceLayout;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The passport SDK's screens and pages as a game opens them with SDKTxwyPassport. */
@RunWith(RobolectricTestRunner.class)
public class PassportScreensTest {
    private final Game game = new Game();
    /**
     * Pay outcomes in the order they arrive. Only the paid and cancelled callbacks record
     * anything.
     */
    private final List<String> ends = new ArrayList<>();
    private final SDKTxwyPassport.PassportPayDelegete ended = new SDKTxwyPassport.PassportPayDelegete() {
        public void txwyWillPay(String sku, Number price, String currency, Number quantity) { }
        public void txwyDidPay(String sku, Number price, String currency, Number quantity, String id) { ends.add("paid " + id); }
        public void txwyPayCancelled(String id) { ends.add("cancelled " + id); }
        public void txwyDidBindAdExchange(String sku, Number price, String currency, Number quantity) { }
    };

    /**
     * Puts a string into the package's application meta-data bundle. It throws if that bundle is
     * null, and it must run before the SDK call that reads the key.
     */
    private void config(String key, String value) {
        shadowOf(game.activity.getPackageManager()).getInternalMutablePackageInfo(game.activity.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /**
     * Returns null when no view with that id name is in the activity's layout.
     */
    private static View view(Activity a, String id) {
        return a.findViewById(XDHelper.getIdentifier(a, id, "id"));
    }

    /**
     * The fragment currently in the fl_content container, or null when the main button list is
     * showing.
     */
    private static Fragment content(XDWayLoginActivity a) {
        return a.getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(a, "fl_content", "id"));
    }

    private static String url(XDWayLoginActivity a) {
        // Valid only while the content fragment has a wv_content WebView; otherwise the cast or
        // lookup fails.
        return shadowOf((WebView) content(a).getView().findViewById(XDHelper.getIdentifier(a, "wv_content", "id"))).getLastLoadedUrl();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; tasks posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order walk that adds a parent before its children, so matches come in layout order.
     * Returns the same list it was given.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void signInOpensTheLoginScreenAndBackWalksOutOfIt() throws Exception {
        XDWayLoginActivity login = game.openLogin();
        for (String b : new String[]{"login_guest_btn_layout_id", "login_account_btn_layout_id", "iv_gg_login", "iv_fb_login", "iv_twitter_login"}) {
            assertTrue(b, view(login, b).isShown());
        }
        // The close button is hidden on the main login screen.
        assertEquals(View.GONE, view(login, "btn_close").getVisibility());

        Game.click(login, "login_account_btn_layout_id");
        idle();
        assertTrue(content(login) instanceof XDLoginFragment);
        // Opening the account form hides the main button list but keeps its space (INVISIBLE).
        assertEquals(View.INVISIBLE, view(login, "rl_main").getVisibility());
        view(login, "tv_login_forget_password").performClick();
        idle();
        // No start ran in this test, so no appid is saved and the forget-password URL carries an
        // empty appid.
        assertTrue(url(login), url(login).startsWith("https://127.0.0.1?appid=&deviceid="));

        // Each back press steps out one level: forget-password page, then the account form, then
        // the main list. On the main list it asks whether to quit instead of finishing.
        login.onBackPressed();
        idle();
        assertTrue(content(login) instanceof XDLoginFragment);
        login.onBackPressed();
        idle();
        assertNull(content(login));
        assertEquals(View.VISIBLE, view(login, "rl_main").getVisibility());
        login.onBackPressed();
        assertEquals(login.getString(XDHelper.getIdentifier(login, "MSG_QUIT_ALERT_INFO", "string")),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void thePhonePageSignsInWithTheNumberAndCodeItHandsOver() throws Exception {
        game.start();
        // With txwy_open_login_html set, the account button opens the phone web page instead of
        // the form. That page requests landscape orientation.
        config("txwy_open_login_html", "true");
        XDWayLoginActivity login = game.openLogin();
        Game.click(login, "login_account_btn_layout_id");
        idle();
        assertTrue(url(login), url(login).startsWith("https://127.0.0.1/phone/open?appid=1001&ver="));
        assertTrue(url(login).contains("&sig="));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, login.getRequestedOrientation());

        WebView web = content(login).getView().findViewById(XDHelper.getIdentifier(login, "wv_content", "id"));
        Object js = shadowOf(web).getJavascriptInterface("txwysdk");
        Method cellphone = js.getClass().getMethod("cellphone", String.class, String.class);
        cellphone.setAccessible(true);
        // Passing the phone number and the server's code for it signs in, and the number becomes
        // the user name.
        cellphone.invoke(js, "0912345678", game.server.verifyCode("0912345678"));
        game.awaitSignIns(1);
        assertEquals("0912345678", SDKTxwyPassport.getPassportInfo(game.activity).uname);
    }

    @Test
    public void termsComeFirstWhenConfiguredAndAgreeingShowsTheLogin() throws Exception {
        // With txwy_is_open_terms set, the terms fragment comes before the login buttons.
        config("txwy_is_open_terms", "true");
        XDWayLoginActivity login = game.openLogin();
        assertTrue(content(login) instanceof XDTermsFragment);
        // Back on the terms page neither leaves it nor shows the quit alert.
        login.onBackPressed();
        idle();
        assertTrue(content(login) instanceof XDTermsFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        CheckBox firebase = (CheckBox) view(login, "cb_firebase");
        // The Firebase checkbox starts checked. Clearing it before agreeing turns off the SDK's
        // Firebase message switch.
        assertTrue(firebase.isChecked());
        firebase.setChecked(false);
        view(login, "btn_agree").performClick();
        idle();
        assertNull(content(login));
        assertTrue(view(login, "login_guest_btn_layout_id").isShown());
        // Agreeing saves TERMS_AGREE, after which isNeedTerms answers false.
        assertTrue(SP.getBoolean(login, Constants.TERMS_AGREE, false));
        assertFalse(SDKTxwyPassport.getFirbaseMessageSwitchState(game.activity));
        assertFalse(Utils.isNeedTerms(login));
    }

    /** Utils.getNavigationBarHeight: a bar along the bottom of a portrait screen takes height only. */
    @Test
    public void aNavigationBarAlongThePortraitBottomHasItsHeight() {
        ShadowDisplay display = shadowOf(game.activity.getWindowManager().getDefaultDisplay());
        // The real screen is 2340 px tall and the app area 2214 px, with the same 1080 px width.
        // The 126 px gap lies only along the bottom, so it counts as a shown navigation bar with a
        // positive height.
        display.setRealWidth(1080);
        display.setRealHeight(2340);
        display.setWidth(1080);
        display.setHeight(2214);
        assertTrue(Utils.isNavigationBarShow(game.activity));
        assertTrue(Utils.getNavigationBarHeight(game.activity) > 0);
    }

    /** Utils.isNeedTerms: language, config, the server's gdpr answer, agreement, new terms. */
    @Test
    public void theTermsRules() throws Exception {
        Activity a = game.activity;
        // Read from the rows: with europe terms off, en needs no terms but kr does. With it on and
        // no server answer, de needs terms and en does not. A server answer of "true" or "false"
        // decides for en and de, yet jp stays false even with "true". Each assertion message shows
        // the row that failed.
        String[][] cases = {   // europe terms, language, server's answer, needed
                {"false", "en", "", "false"}, {"false", "kr", "", "true"},
                {"true", "jp", "true", "false"}, {"true", "de", "", "true"}, {"true", "en", "", "false"},
                {"true", "en", "true", "true"}, {"true", "de", "false", "false"}};
        for (String[] c : cases) {
            config("txwy_show_europe_terms", c[0]);
            SP.putString(a, Constants.LANGUAGE, c[1]);
            SP.putString(a, Constants.SHOW_TERMS_BY_SERVER, c[2]);
            assertEquals(String.join(",", c), Boolean.parseBoolean(c[3]), Utils.isNeedTerms(a));
        }
        SP.putBoolean(a, Constants.TERMS_AGREE, true);
        // After the last row's inputs, a saved agreement keeps the answer false.
        assertFalse(Utils.isNeedTerms(a));

        // init asks the server (gdpr=1); new terms (md5terms) take the agreement back
        game.server.passportFields().put("gdpr", "1");
        game.server.passportFields().put("md5terms", "terms-2");
        try {
            game.start();
            // The default here is true, so the wait ends only once TERMS_AGREE is actually stored
            // as false after init.
            Game.waitFor(() -> !SP.getBoolean(a, Constants.TERMS_AGREE, true));
            // Init sends gdpr=1, and the server's answer is saved as "true" in
            // SHOW_TERMS_BY_SERVER.
            assertEquals("1", game.server.received("/api/init").get(game.server.received("/api/init").size() - 1).get("gdpr"));
            assertEquals("true", SP.getString(a, Constants.SHOW_TERMS_BY_SERVER, ""));
            assertTrue(Utils.isNeedTerms(a));
        } finally {
            game.server.passportFields().remove("gdpr");
            game.server.passportFields().remove("md5terms");
        }
    }

    @Test
    public void theStopServiceNoticeCoversTheLoginUntilBackOrATap() throws Exception {
        game.server.setStopService("{\"title\":\"Maintenance\",\"content\":\"Back at 10:00\"}");
        try {
            game.start();
            XDWayLoginActivity login = game.openLogin();
            Game.guestLogin(login);
            // The first notice layout in the window is taken before it is shown; get(0) throws if
            // the screen has none.
            TxwyStopServiceLayout notice = find(login.getWindow().getDecorView(), TxwyStopServiceLayout.class, new ArrayList<>()).get(0);
            Game.waitFor(notice::isShown);
            List<String> texts = new ArrayList<>();
            for (TextView t : find(notice, TextView.class, new ArrayList<>())) {
                texts.add(t.getText().toString());
            }
            // The title and then the content fill the notice's text views, in layout order.
            assertEquals(List.of("Maintenance", "Back at 10:00"), texts);

            AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
            login.onBackPressed();
            assertFalse(notice.isShown());
            assertFalse(login.isFinishing());
            // The same dialog object is still the latest, so back only hid the notice and opened
            // no quit prompt.
            assertTrue(reminder == ShadowAlertDialog.getLatestAlertDialog()); // no quit prompt
            Game.guestLogin(login);
            Game.waitFor(notice::isShown);
            // A tap on the notice also hides it, and no attempt has signed in.
            notice.performClick();
            assertFalse(notice.isShown());
            assertEquals(0, game.signIns.get());
        } finally {
            game.server.setStopService(null);
        }
    }

    /** Runs the game's call; the page that the login activity it started shows, which Close ends. */
    private String page(Runnable call) throws Exception {
        call.run();
        // The call must have started an activity for a result on the game activity, or this lookup
        // throws.
        Intent intent = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        ActivityController<XDWayLoginActivity> controller = Robolectric.buildActivity(XDWayLoginActivity.class, intent).setup();
        XDWayLoginActivity host = controller.get();
        Game.waitFor(() -> content(host) instanceof WebViewsShow);
        // A page opened by the game directly hides the main list entirely (GONE), unlike the
        // account form.
        assertEquals(View.GONE, view(host, "rl_main").getVisibility());
        String url = url(host);
        view(host, "btn_web_close").performClick();
        assertTrue(host.isFinishing());
        // Destroying the controller ends this host activity before the next page is opened.
        controller.destroy();
        return url;
    }

    @Test
    public void userCenterBugReportNavigateAndWebPayOpenTheirPages() throws Exception {
        game.start();
        SDKTxwyPassport.userCenter(game.activity, "s1", "Ann", "v1");
        // Before any login, userCenter starts no activity and only shows the log-in toast.
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
        Game.waitFor(() -> "Please log in first.".equals(ShadowToast.getTextOfLatestToast()));

        Game.guestLogin(game.openLogin());
        game.awaitSignIns(1);
        int uid = SP.getInt(game.activity, Constants.UID, 0);
        // Token and user name are URL-encoded with the SDK's own urlencode, so they match the
        // pages' query values.
        String token = CometUtility.urlencode(SP.getString(game.activity, Constants.TOKEN, ""));
        String uname = CometUtility.urlencode(SP.getString(game.activity, Constants.USERNAME, ""));
        // Shared query prefix for the user center and bug report pages: appid 1001, server s1, the
        // saved uid and name, and the nickname Ann.
        String user = "appid=1001&s=s1&uid=" + uid + "&uname=" + uname + "&nickname=Ann&sig=";

        String url = page(() -> SDKTxwyPassport.userCenter(game.activity, "s1", "Ann", "v1"));
        assertTrue(url, url.startsWith("https://127.0.0.1?" + user));
        assertTrue(url, url.contains("&l=en&") && url.endsWith("&sys=android&token=" + token + "&device_id=" + game.deviceId));
        url = page(() -> SDKTxwyPassport.bugReport(game.activity, "s1", "Ann", "crash"));
        // The bug report URL uses "/?" where the user center uses "?", after the same host.
        assertTrue(url, url.startsWith("https://127.0.0.1/?" + user));
        assertTrue(url, url.contains("&token=" + token + "&"));
        // The given URL already has a query, so the token is appended with &.
        assertEquals("https://news.example/n?id=3&xdgtoken=" + token,
                page(() -> SDKTxwyPassport.navigate(game.activity, "https://news.example/n?id=3")));
        assertEquals("https://127.0.0.1/charge.ashx?t=1001&s=s1&mark=&level=1&l=en&username=" + uname
                        + "&passportid=" + uid + "&source=sdk&token=" + token,
                page(() -> SDKTxwyPassport.payWithWeb(game.activity, "s1", "m1", 0, ended)));
        // Closing the web pay page reports a cancellation with the order id m1, and nothing else.
        assertEquals(List.of("cancelled m1"), ends);
    }

    @Test
    public void backingOutOfThePayOptionsCancelsThePayment() {
        // With THIRD_PAY set to 1, payWithProductIDv2 shows a pay-options dialog. Cancelling it
        // reports a cancellation of m2.
        SP.putInt(game.activity, Constants.THIRD_PAY, 1);
        SDKTxwyPassport.payWithProductIDv2(game.activity, "gem.1", "s1", "m2", 10, ended);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals(List.of("cancelled m2"), ends);
    }

    /** storeReview's prompt, its three buttons and the waits they set. */
    @Test
    public void storeReviewPromptsAndItsButtonsActAndWait() throws Exception {
        Activity a = game.activity;
        List<String> clicks = new ArrayList<>();
        SDKTxwyPassport.storeReviewListener listener = new SDKTxwyPassport.storeReviewListener() {
            public void onClickReview() { clicks.add("review"); }
            public void onClickRefuse() { clicks.add("refuse"); }
            public void onClickWait() { clicks.add("wait"); }
        };
        // One hour in milliseconds, used to date the last prompt back in time.
        long hour = 3600_000L;

        SDKTxwyPassport.storeReview(a, listener);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the game? Please rate it in the store.", shadowOf(prompt).getMessage());
        // The neutral button is the "wait" choice.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(List.of("wait"), clicks);
        SDKTxwyPassport.storeReview(a, listener);           // asked by the game once; again only when the server says 3
        SP.putInt(a, Constants.STORE_REVIEW, 3);
        SDKTxwyPassport.storeReview(a, listener);           // "later" waits more than 7 hours
        // getShownDialogs counts every dialog shown in this test, so an unchanged count means no
        // new prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        SP.putLong(a, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, System.currentTimeMillis() - 7 * hour - 60_000);
        SDKTxwyPassport.storeReview(a, listener);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Eight hours and one minute passes the wait that seven hours and one minute did not, so
        // the prompt shows again.
        SP.putLong(a, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, System.currentTimeMillis() - 8 * hour - 60_000);
        SDKTxwyPassport.storeReview(a, listener);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("wait", "review"), clicks);
        Intent store = shadowOf(a).getNextStartedActivity();
        // The review button opens the store listing in the Play Store app.
        assertEquals("market://details?id=txwy.xdsdk", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        SDKTxwyPassport.storeReview(a, listener);           // reviewed (2): never again
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // refuse waits more than 30 days
        SP.putInt(a, Constants.STORE_REVIEW, 3);
        // Thirty-one days after the last prompt it shows again. The negative button is the
        // "refuse" choice.
        SP.putLong(a, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, System.currentTimeMillis() - 31 * 24 * hour - 60_000);
        SDKTxwyPassport.storeReview(a, listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("wait", "review", "refuse"), clicks);
        SP.putInt(a, Constants.STORE_REVIEW, 3);
        // After a refusal, thirty days and one minute is enough for the prompt to show again,
        // bringing the count to 3.
        SP.putLong(a, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, System.currentTimeMillis() - 30 * 24 * hour - 60_000);
        SDKTxwyPassport.storeReview(a, listener);
        assertEquals(3, ShadowDialog.getShownDialogs().size());

        // without the prompt (txwy_store_review_need_alert false) the store opens at once
        config("txwy_store_review_need_alert", "false");
        SDKTxwyPassport.storeReview(a, listener);
        assertEquals("market://details?id=txwy.xdsdk", shadowOf(a).getNextStartedActivity().getDataString());
        // With the prompt turned off, the store opens without another dialog.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }
}
