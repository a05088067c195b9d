package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.function.BooleanSupplier;

/** Test side of the billing stand-in: binds it, makes keys, plays the purchase screen. */
public final class PlayStandIn {
    private PlayStandIn() {
    }

    /** Resets the stand-in and hands it to the store's bind intent, as the README says. */
    public static void bind() {
        StandInBillingService.reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, StandInBillingService.class),
                Robolectric.setupService(StandInBillingService.class).onBind(bind));
    }

    public static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    public static String publicKey(KeyPair pair) {
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** Opens the buy intent the activity started last; returns its result {code, data}. */
    public static Object[] runPurchaseScreen(Activity activity) {
        PendingIntent pi = ((RoboIntentSender) shadowOf(activity).getLastIntentSenderRequest().intentSender).getPendingIntent();
        Activity screen = Robolectric.buildActivity(StandInBuyActivity.class, shadowOf(pi).getSavedIntent()).create().get();
        return new Object[]{shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()};
    }

    /** Runs the main looper until done holds (background threads post to it), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 10);
    }

    public static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
