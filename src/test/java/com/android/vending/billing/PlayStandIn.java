package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Test side of the billing stand-in: binds it or the paid store, makes keys, plays the purchase screen. */
public final class PlayStandIn {
    private static PaidStore paid;

    private PlayStandIn() {
    }

    /** Resets the stand-in and hands it to the store's bind intent, as the README says. */
    public static void bind() {
        StandInBillingService.reset();
        paid = null;
        bind(Robolectric.setupService(StandInBillingService.class).onBind(null));
    }

    /** Binds the paid store instead, keeping the catalogue; it signs what it sells with key. */
    public static PaidStore bindPaid(PrivateKey key) {
        paid = new PaidStore(key);
        bind(paid);
        return paid;
    }

    private static void bind(IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, StandInBillingService.class), binder);
    }

    public static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    public static String publicKey(KeyPair pair) {
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** Opens the buy intent the activity started last (the paid store, if bound, pays it); returns its result {code, data}. */
    public static Object[] runPurchaseScreen(Activity activity) throws Exception {
        PendingIntent pi = ((RoboIntentSender) shadowOf(activity).getLastIntentSenderRequest().intentSender).getPendingIntent();
        Intent buy = shadowOf(pi).getSavedIntent();
        if (paid != null)
            return new Object[]{Activity.RESULT_OK, paid.own(buy.getStringExtra("packageName"),
                    buy.getStringExtra("sku"), buy.getStringExtra("developerPayload"))};
        Activity screen = Robolectric.buildActivity(StandInBuyActivity.class, buy).create().get();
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

    /** Google Play as the tests pay it: the stand-in's binder, but what it sold is owned until consumed. */
    public static final class PaidStore extends StandInBillingService.BillingBinder {
        public PrivateKey key;
        /** sku -> {purchase data, signature, purchase token} */
        public final Map<String, String[]> owned = new ConcurrentHashMap<>();
        private int purchases;

        PaidStore(PrivateKey key) {
            super(RuntimeEnvironment.getApplication());
            this.key = key;
        }

        /** Owns sku, signed with key (also a purchase made outside the game); returns the buy's result data. */
        public Intent own(String packageName, String sku, String developerPayload) throws Exception {
            String token = "standin-token-" + ++purchases;
            String data = new JSONObject().put("orderId", "GPA.STANDIN-" + purchases).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", token).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data.getBytes("UTF-8"));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            owned.put(sku, new String[]{data, signature, token});
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
            for (Map.Entry<String, String[]> e : owned.entrySet()) {
                bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(e.getKey());
                bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(e.getValue()[0]);
                bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(e.getValue()[1]);
            }
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.values().removeIf(p -> p[2].equals(purchaseToken)) ? 0 : 8;
        }
    }
}
