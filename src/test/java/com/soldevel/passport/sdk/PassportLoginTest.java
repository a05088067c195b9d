/*
 * Drives the SDK's logins end to end under Robolectric, the way a game would. Each test builds a
 * Game with its own device id and calls start so that init reaches the server. It then opens the
 * login screen through signIn and presses buttons, fills forms or feeds activity results. Outcomes
 * are read from the requests the server recorded per path, the game's sign-in counter, the SP
 * preferences and getPassportInfo. Tests that switch server behaviour (captcha, queue, stop
 * notice, reply fields) or static flags undo it in a finally block, whether or not their
 * assertions pass.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.twitter.sdk.android.core.identity.OAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Logins as a game starts them with SDKTxwyPassport, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own Game,
     * device id and sign-in counter.
     */
    private final Game game = new Game();

    /**
     * Returns the parameters of the newest request recorded for the path; with no request yet,
     * list.get(-1) throws IndexOutOfBoundsException.
     */
    private Map<String, String> last(String path) {
        List<Map<String, String>> list = game.server.received(path);
        return list.get(list.size() - 1);
    }

    private void awaitToast(String text) throws InterruptedException {
        // String.valueOf turns a missing toast into "null", so the check runs safely before any
        // toast exists and simply keeps waiting.
        Game.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void setAppInfoSavesTheIdsAndInitsWithTheServer() throws Exception {
        game.start();
        // start returns only after a new /api/init request has arrived, so last reads the one this
        // setAppInfo sent.
        Map<String, String> init = last("/api/init");
        assertEquals("1001", init.get("appid"));
        // The fourth setAppInfo argument, "gkey", is sent as fuid.
        assertEquals("gkey", init.get("fuid"));
        assertEquals(game.deviceId, init.get("device_id"));
        assertEquals("en", init.get("l"));
        assertFalse(init.get("sig").isEmpty());
        assertEquals("1001", SP.getString(game.activity, Constants.APPID, ""));
    }

    @Test
    public void guestLoginReachesTheGameAndSignOutClearsIt() throws Exception {
        game.start();
        XDWayLoginActivity login = game.openLogin();
        Game.guestLogin(login);
        // awaitSignIns waits for the count to reach 1 and then asserts it is exactly 1, so a
        // callback that fired twice by then fails the test.
        game.awaitSignIns(1);
        assertTrue(login.isFinishing());
        SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game.activity);
        assertTrue(info.isGuest);
        assertEquals(last("/api/guest").get("device_id"), game.deviceId);
        // The sid reported to the game is the one saved in SP.
        assertEquals(SP.getString(game.activity, Constants.SID, ""), info.sid);
        SDKTxwyPassport.signOut(game.activity);
        assertNull(SDKTxwyPassport.getPassportInfo(game.activity));
    }

    @Test
    public void registerThenAccountLoginWithWrongAndRightPassword() throws Exception {
        game.start();
        // The nanoTime suffix gives a name the server has not seen yet, so registering it succeeds
        // on every run.
        String name = "player" + System.nanoTime();
        Game.accountForm(game.openLogin(), name, "secret1", "btn_register");
        game.awaitSignIns(1);
        assertEquals(name, SDKTxwyPassport.getPassportInfo(game.activity).uname);
        SDKTxwyPassport.signOut(game.activity);

        XDWayLoginActivity login = game.openLogin();
        // The same login activity stays open for all three attempts; an empty password only brings
        // up the missing-information toast.
        Game.accountForm(login, name, "", "btn_submit");
        awaitToast("Some information is missing.");
        Game.accountForm(login, name, "secret2", "btn_submit");
        awaitToast("Wrong password");
        // signOut cleared the session earlier, and a wrong password must not restore it.
        assertNull(SDKTxwyPassport.getPassportInfo(game.activity));
        Game.accountForm(login, name, "secret1", "btn_submit");
        // The password used at registration brings the sign-in count to 2.
        game.awaitSignIns(2);
        assertFalse(SDKTxwyPassport.getPassportInfo(game.activity).isGuest);
    }

    @Test
    public void aFreshSessionSignsInAtOnceAndAnOldOneByToken() throws Exception {
        game.start();
        Game.guestLogin(game.openLogin());
        game.awaitSignIns(1);
        // Auth requests are counted before the token path, so the later check is relative to what
        // the guest login already sent.
        int auths = game.server.received("/api/auth").size();
        SDKTxwyPassport.signIn(game.activity, game.signIns::incrementAndGet);
        // With a fresh session, signIn calls back at once: the count is already 2 with no waiting,
        // and no login activity is started.
        assertEquals(2, game.signIns.get());
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());

        // A zero TIMESTAMP makes the saved session count as old. signIn then starts the login
        // activity, which signs in with the saved token and no button press. That sends exactly
        // one more /api/auth request.
        SP.putLong(game.activity, Constants.TIMESTAMP, 0);
        game.openLogin();
        game.awaitSignIns(3);
        assertEquals(auths + 1, game.server.received("/api/auth").size());
        assertEquals(SP.getString(game.activity, Constants.TOKEN, ""), last("/api/auth").get("token"));
    }

    /** Presses a login button; the activity it started for a result gets this result. */
    private void socialLogin(String button, Intent result) throws Exception {
        game.start();
        XDWayLoginActivity login = game.openLogin();
        Game.click(login, button);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // receiveResult hands the intent to the login activity's onActivityResult, as if the
        // started activity had returned RESULT_OK.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
        game.awaitSignIns(1);
        assertFalse(SDKTxwyPassport.getPassportInfo(game.activity).isGuest);
    }

    @Test
    public void googleLoginWithTheChosenAccount() throws Exception {
        socialLogin("iv_gg_login", new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        // The account name in KEY_ACCOUNT_NAME is sent to /api/google as email.
        assertEquals("ann@example.com", last("/api/google").get("email"));
    }

    @Test
    public void facebookLogin() throws Exception {
        socialLogin("iv_fb_login", new Intent().putExtra(FacebookActivity.EXTRA_USER_ID, "fb-77")
                .putExtra(FacebookActivity.EXTRA_NAME, "Ann"));
        assertEquals("fb-77", last("/api/fb").get("fbid"));
    }

    @Test
    public void facebookBindingHearsOfEachLoginWhenItEnds() throws Exception {
        List<Boolean> told = new ArrayList<>();
        // me is called with no Facebook login done yet, so its callback must wait for a login to
        // end rather than answer at once.
        FacebookHelper.model().me(game.activity, told::add);
        assertEquals(List.of(), told);
        endFacebookLogin("fb-88");
        assertEquals(List.of(true), told);
        // the id the first login saved is no answer to the second
        FacebookHelper.model().me(game.activity, told::add);
        assertEquals(List.of(true), told);
        endFacebookLogin("fb-89");
        assertEquals(List.of(true, true), told);
        // The saved id is overwritten by the newest login.
        assertEquals("fb-89", SP.getString(game.activity, Constants.FACEBOOK_ID, ""));
        FacebookHelper.islogin = true;
    }

    private void endFacebookLogin(String id) {
        // Takes the activity that me started on the game activity and delivers its result through
        // handleActivityResult, using the request code it was started with.
        ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        SDKTxwyPassport.handleActivityResult(game.activity, started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(FacebookActivity.EXTRA_USER_ID, id).putExtra(FacebookActivity.EXTRA_NAME, "Ann"));
    }

    @Test
    public void twitterLogin() throws Exception {
        socialLogin("iv_twitter_login", new Intent().putExtra(OAuthActivity.EXTRA_USER_ID, 4242L)
                .putExtra(OAuthActivity.EXTRA_SCREEN_NAME, "ann"));
        // The Twitter user id goes in as the long 4242 and is sent as the string "4242".
        assertEquals("4242", last("/api/twitter").get("id"));
    }

    @Test
    public void aGuestAskedForAVerifyCodeSignsInWithTheCodeOfThePage() throws Exception {
        // With captcha required, a guest login shows a web page instead of signing in.
        game.server.setCaptchaRequired(true);
        try {
            game.start();
            XDWayLoginActivity login = game.openLogin();
            Game.guestLogin(login);
            Game.waitFor(() -> login.getSupportFragmentManager().findFragmentById(
                    XDHelper.getIdentifier(login, "fl_content", "id")) instanceof WebViewsShow);
            View page = login.getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(login, "fl_content", "id")).getView();
            WebView web = page.findViewById(XDHelper.getIdentifier(login, "wv_content", "id"));
            // The page loads the /api/getggimage image, and no sign-in has happened while it is
            // open.
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("/api/getggimage?"));
            assertEquals(0, game.signIns.get());

            Object js = shadowOf(web).getJavascriptInterface("txwysdk");
            Method submit = js.getClass().getMethod("submit", String.class);
            // setAccessible lets the reflective call reach submit even when the interface object's
            // class is not public.
            submit.setAccessible(true);
            // Submitting the code the server issued for this device completes the guest sign-in.
            submit.invoke(js, game.server.verifyCode(game.deviceId));
            game.awaitSignIns(1);
        } finally {
            game.server.setCaptchaRequired(false);
        }
    }

    @Test
    public void aQueuedLoginIsTriedAgainWhenItsTurnComes() throws Exception {
        // A queue field in the passport reply makes the login wait in a queue and sets the static
        // isFromQueue.
        game.server.passportFields().put("queue", 1);
        try {
            game.start();
            XDWayLoginActivity login = game.openLogin();
            Game.guestLogin(login);
            Game.waitFor(() -> XDWayLoginActivity.isFromQueue);
            // The queue field is removed before the retry, so the next reply signs in.
            game.server.passportFields().remove("queue");
            Thread.sleep(510);
            // Waits past the 510 ms click guard, then advances the main looper's clock by one
            // second so a retry posted with a delay runs. After it, isFromQueue is cleared again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            game.awaitSignIns(1);
            assertEquals(game.deviceId, last("/api/guest").get("device_id"));
            assertFalse(XDWayLoginActivity.isFromQueue);
        } finally {
            game.server.passportFields().remove("queue");
            // isFromQueue is static, so it is reset here even if the test fails midway.
            XDWayLoginActivity.isFromQueue = false;
        }
    }

    @Test
    public void aStoppedServiceShowsItsNoticeInsteadOfSigningIn() throws Exception {
        // The server answers with a stop-service notice whose content text is searched for on
        // screen.
        game.server.setStopService("{\"title\":\"Maintenance\",\"content\":\"Back at 10:00\"}");
        try {
            game.start();
            XDWayLoginActivity login = game.openLogin();
            Game.guestLogin(login);
            // findText also requires the view to be shown, so a notice that exists but is hidden
            // does not end the wait.
            Game.waitFor(() -> findText(login.getWindow().getDecorView(), "Back at 10:00") != null);
            assertEquals(0, game.signIns.get());
        } finally {
            game.server.setStopService(null);
        }
    }

    @Test
    public void aClipboardTestTokenSignsInOnlyInADebuggableBuild() throws Exception {
        game.start();
        XDWayLoginActivity login = game.openLogin();
        ((ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "LoginXDOauth-from-another-app"));
        // Special-login requests are counted first, so the wait below ends only on a request this
        // test caused.
        int tries = game.server.received("/api/speciallogin").size();
        View logo = login.findViewById(XDHelper.getIdentifier(login, "iv_logo", "id"));
        try {
            // Before the app is debuggable, a logo tap neither turns on logging nor needs a
            // request.
            logo.performClick();
            assertFalse(LogUtil.isOutLog);

            // Setting FLAG_DEBUGGABLE on the application info makes the same tap enable logging
            // and send the clipboard text to /api/speciallogin as token.
            login.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            logo.performClick();
            assertTrue(LogUtil.isOutLog);
            Game.waitFor(() -> game.server.received("/api/speciallogin").size() > tries);
            assertEquals("LoginXDOauth-from-another-app", last("/api/speciallogin").get("token"));
        } finally {
            // The flag and the static LogUtil switch are put back whether or not the assertions
            // pass.
            login.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            LogUtil.isOutLog = false;
        }
    }

    @Test
    public void aWegamesLoginThatFailsOnTheNetworkTakesItsLoadingDialogDown() throws Exception {
        game.start();
        String failed = XDHelper.getStringByLocale(game.activity, "ERROR_NETWORD_FAILED");
        // The callback is null. The test only checks that the loading dialog closes and the
        // network-failure toast shows.
        CometPassport.model().signWithWegames(game.activity, "ann", "pw", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Game.waitFor(() -> !loading.isShowing());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // The toast is reset so the second check cannot pass on the toast left by the first call.
        ShadowToast.reset();
        CometPassport.model().wegameThirdPassport(game.activity, "google");
        Dialog third = ShadowDialog.getLatestDialog();
        assertTrue(third.isShowing());
        Game.waitFor(() -> !third.isShowing());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string and that
     * isShown. isShown also requires every ancestor to be visible. contentEquals compares against
     * any CharSequence, so styled text matches too. Returns null when nothing matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLoginReplyMustCarryTheServersSignature() throws Exception {
        // The reply's sign field is replaced with "forged", so the login reply fails signature
        // checking.
        game.server.passportFields().put("sign", "forged");
        try {
            game.start();
            XDWayLoginActivity login = game.openLogin();
            Game.guestLogin(login);
            awaitToast(XDHelper.getStringByLocale(login, "ERROR_SIGNAUTH_FAILED"));
            assertEquals(0, game.signIns.get());
            // A rejected reply saves no uid; 0 is the default read when none is stored.
            assertEquals(0, SP.getInt(game.activity, Constants.UID, 0));

            // a help reply ("httpaction": "help") is taken unsigned
            game.server.passportFields().put("httpaction", "help");
            // The same login screen is reused. sign is still "forged", yet this reply is accepted
            // and reaches the game.
            Game.guestLogin(login);
            game.awaitSignIns(1);
        } finally {
            game.server.passportFields().remove("sign");
            game.server.passportFields().remove("httpaction");
        }
    }
}
