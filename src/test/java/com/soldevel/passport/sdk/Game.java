package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.PlayStandIn;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandIn;
import standin.StandInServer;

/** Test side of the passport SDK: a game activity that calls SDKTxwyPassport as a game does. */
final class Game {
    final StandInServer server = StandIn.server();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final AtomicInteger signIns = new AtomicInteger();
    /** A device of its own, so each test's guest is a new account. */
    final String deviceId = "device-" + UUID.randomUUID();

    /** setAppInfo, then waits for init to reach the server. */
    Game start() throws InterruptedException {
        // an installed app is signed (CometUtility.getHashKey reads the signature)
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        int inits = server.received("/api/init").size();
        SDKTxwyPassport.setAppInfo(activity, "1001", "gapp", "gkey", "en");
        waitFor(() -> server.received("/api/init").size() > inits);
        return this;
    }

    /** signIn as the game calls it; the login screen it starts. */
    XDWayLoginActivity openLogin() {
        SDKTxwyPassport.signIn(activity, signIns::incrementAndGet);
        return Robolectric.buildActivity(XDWayLoginActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Presses the view of this id name; waits out XDHelper.isDoubleClick first. */
    static void click(Activity screen, String id) throws InterruptedException {
        Thread.sleep(510);
        screen.findViewById(XDHelper.getIdentifier(screen, id, "id")).performClick();
    }

    /** Guest login: the guest button, then the bind reminder's login button. */
    static void guestLogin(XDWayLoginActivity login) throws InterruptedException {
        click(login, "login_guest_btn_layout_id");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The account form: name and password, then the form's button ("btn_submit" or "btn_register"). */
    static void accountForm(XDWayLoginActivity login, String name, String password, String button) throws InterruptedException {
        if (login.findViewById(XDHelper.getIdentifier(login, "et_username", "id")) == null) {
            click(login, "login_account_btn_layout_id");
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        ((EditText) login.findViewById(XDHelper.getIdentifier(login, "et_username", "id"))).setText(name);
        ((EditText) login.findViewById(XDHelper.getIdentifier(login, "et_password", "id"))).setText(password);
        View b = login.findViewById(XDHelper.getIdentifier(login, button, "id"));
        b.performClick();
    }

    void awaitSignIns(int n) throws InterruptedException {
        waitFor(() -> signIns.get() >= n);
        assertEquals(n, signIns.get());
    }

    /** Runs the main looper until done holds (requests answer on it), at most 10 s. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        PlayStandIn.waitFor(done);
    }
}
