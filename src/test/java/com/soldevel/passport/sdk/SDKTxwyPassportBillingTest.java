/*
 * Exercises Google Play buying, product queries, inventory lookup and OOAP through
 * SDKTxwyPassport. The tests run against a local passport and pay server from StandIn.server() and
 * a Play billing service bound through PlayStandIn. setUp binds both, adds one product, and makes
 * a key pair whose public half goes to the server fields and to preferences. It also seeds the
 * preferences a sign-in would leave and ends any pay helper before the test begins. A purchase
 * test requests the purchase screen, runs it, hands its result to handleActivityResult, then waits
 * for the listener. Assertions read the listener's answers, the requests the server recorded per
 * path, and what the store still owns.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStandIn;
import com.android.vending.billing.StandInBillingService;
import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIn;
import standin.StandInServer;

/** Google Play purchases, product queries and OOAP, as a game calls SDKTxwyPassport. */
@RunWith(RobolectricTestRunner.class)
public class SDKTxwyPassportBillingTest {
    /**
     * The only product set up in setUp, priced at 990000 micros, which is 0.99 USD.
     */
    private static final String SKU = "gem.1";
    /**
     * Counting requests on this path tells how many times a purchase was sent to be checked.
     */
    private static final String RECEIPTS = "/pay/googleplay/callback.ashx";
    private StandInServer server;
    private Activity act;
    /**
     * bindPaid signs purchases with the private half of this pair. The server accepts them only
     * while it holds the matching public half, which one test replaces to make the check fail.
     */
    private KeyPair keys;
    /**
     * A copy-on-write list, because answers can arrive on other threads while the test thread
     * waits on them.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    /**
     * Records a paid purchase as its SkuDetails and a cancel as the string "cancel", so tests can
     * assert on both the kind and the order of answers.
     */
    private final SDKTxwyPassport.PaymentListener listener = new SDKTxwyPassport.PaymentListener() {
        @Override
        public void onPayment(SkuDetails skuDetails) {
            answers.add(skuDetails);
        }

        @Override
        public void onCancel() {
            answers.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        PlayStandIn.bind();
        // Price in micros: 990000 / 1,000,000 = 0.99 USD.
        StandInBillingService.addProduct(SKU, 990000, "USD", "Gems", "A few gems");
        keys = PlayStandIn.keyPair();
        server.passportFields().put("pubkey", PlayStandIn.publicKey(keys));
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // what a sign-in leaves behind: the user, and the key the server sent for purchases
        SP.putInt(act, Constants.UID, 100001);
        SP.putString(act, Constants.APPID, "1001");
        SP.putString(act, Constants.PUBKEY, PlayStandIn.publicKey(keys));
        // Ends the helper getInstance returns before the test starts; tearDown does the same
        // afterwards.
        PayHelper.getInstance(act, false).onDestroy();
    }

    @After
    public void tearDown() {
        PayHelper.getInstance(act, false).onDestroy();
        // Takes away the field setUp added to the server.
        server.passportFields().remove("pubkey");
    }

    private void payAndAnswerPurchaseScreen() throws Exception {
        payAndAnswerPurchaseScreen(() -> { });
    }

    /** As above; meanwhile runs what happens while the purchase screen shows. */
    private void payAndAnswerPurchaseScreen(Runnable meanwhile) throws Exception {
        // Remembers the last screen request, so the wait below ends only on the request this
        // purchase makes.
        Object shown = shadowOf(act).getLastIntentSenderRequest();
        SDKTxwyPassport.payWithProductID(act, SKU, "s1", "mark", 10, listener);
        PlayStandIn.waitFor(() -> shadowOf(act).getLastIntentSenderRequest() != shown);
        meanwhile.run();
        // Runs the purchase screen and returns its result code and data intent, which are passed
        // straight to handleActivityResult.
        Object[] screen = PlayStandIn.runPurchaseScreen(act);
        SDKTxwyPassport.handleActivityResult(act, 999, (int) screen[0], (Intent) screen[1]);
        // Waits for the listener to give a paid answer or a cancel.
        PlayStandIn.waitFor(() -> !answers.isEmpty());
    }

    @Test
    public void unpaidPurchaseEndsInCancel() throws Exception {
        // Without bindPaid the purchase is not paid and ends in cancel. The order request still
        // went out beforehand.
        payAndAnswerPurchaseScreen();
        assertEquals(Collections.singletonList("cancel"), answers);
        List<Map<String, String>> orders = server.received("/srv/getorder.ashx");
        // The latest order request carries the amount in currency units, "0.99", and the product
        // id.
        assertEquals("0.99", orders.get(orders.size() - 1).get("amount"));
        assertEquals(SKU, orders.get(orders.size() - 1).get("pid"));
    }

    @Test
    public void paidPurchaseCheckedByTheServerIsReportedAndConsumed() throws Exception {
        PlayStandIn.PaidStore store = PlayStandIn.bindPaid(keys.getPrivate());
        payAndAnswerPurchaseScreen();
        SkuDetails paid = (SkuDetails) answers.get(0);
        assertEquals(SKU, paid.getSku());
        // A tolerance is used because the amount is a double.
        assertEquals(0.99, paid.getAmount(), 1e-9);
        // An emptied owned map shows the purchase was consumed after the server accepted it.
        PlayStandIn.waitFor(() -> store.owned.isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("TapDB").stream().filter(l -> l.msg.startsWith("onChargeOnlySuccess")).count());
    }

    @Test
    public void refusedReceiptLeavesThePurchaseOwnedUntilARetryIsAccepted() throws Exception {
        PlayStandIn.PaidStore store = PlayStandIn.bindPaid(keys.getPrivate());
        // The server now hands out a key from a new pair, so receipts signed with `keys` fail the
        // check.
        server.passportFields().put("pubkey", PlayStandIn.publicKey(PlayStandIn.keyPair()));
        int checks = server.received(RECEIPTS).size();
        payAndAnswerPurchaseScreen();
        assertEquals(Collections.singletonList("cancel"), answers);
        // One receipt post was made, it was refused, and the purchase stays owned and unconsumed.
        assertEquals(checks + 1, server.received(RECEIPTS).size());
        assertEquals(Collections.singleton(SKU), store.owned.keySet());
        // the order's interval (20 s) later the owned purchase goes to the server again
        server.passportFields().put("pubkey", PlayStandIn.publicKey(keys));
        PlayStandIn.waitFor(() -> store.owned.isEmpty(), 30);
        // Exactly one retry was sent.
        assertEquals(checks + 2, server.received(RECEIPTS).size());
    }

    @Test
    public void aPaidPurchaseWhoseReceiptCannotBeCheckedEndsInCancel() throws Exception {
        PlayStandIn.PaidStore store = PlayStandIn.bindPaid(keys.getPrivate());
        // the store has no details for the bought item any more
        payAndAnswerPurchaseScreen(StandInBillingService::reset);
        assertEquals(Collections.singletonList("cancel"), answers);

        // the receipt cannot reach the pay server
        store.owned.clear();
        answers.clear();
        StandInBillingService.addProduct(SKU, 990000, "USD", "Gems", "A few gems");
        // Switches the pay host to loopback port 1 only after the screen shows, so the earlier
        // order request still used the normal host.
        payAndAnswerPurchaseScreen(() -> SP.putString(act, Constants.PAY_HOST, "127.0.0.1:1"));
        assertEquals(Collections.singletonList("cancel"), answers);
        // The purchase whose receipt could not be sent stays owned.
        assertEquals(Collections.singleton(SKU), store.owned.keySet());
    }

    @Test
    public void aPurchaseLaunchedWhileAnOoapQueryRunsEndsInCancel() throws Exception {
        PlayStandIn.PaidStore store = PlayStandIn.bindPaid(keys.getPrivate());
        int orders = server.received("/srv/getorder.ashx").size();
        SDKTxwyPassport.payWithProductID(act, SKU, "s1", "mark", 10, listener);
        // Waits until the order request for this purchase has reached the server.
        PlayStandIn.waitFor(() -> server.received("/srv/getorder.ashx").size() > orders);
        // while the order id comes back the game looks for purchases made outside it, and the
        // store is slow to answer that query
        store.own(act.getPackageName(), "gem.2", "");
        // Holds the billing service class's monitor while the query and the wait run. Any billing
        // code synchronized on that class cannot proceed until the block ends, yet the purchase
        // must already have answered "cancel".
        synchronized (StandInBillingService.class) {
            SDKTxwyPassport.OOAPQuery(act, (productId, inventory) -> { });
            PlayStandIn.waitFor(() -> !answers.isEmpty());
        }
        assertEquals(Collections.singletonList("cancel"), answers);
    }

    @Test
    public void queryWithProductsAnswersStoreOrPayServerDetails() throws Exception {
        List<List<SkuDetails>> got = new CopyOnWriteArrayList<>();
        List<String> skus = new ArrayList<>();
        skus.add(SKU);
        // The unknown SKU is left out: only one set of details comes back.
        skus.add("no.such.sku");
        SDKTxwyPassport.queryWithProducts(act, skus, got::add);
        PlayStandIn.waitFor(() -> !got.isEmpty());
        assertEquals(1, got.get(0).size());
        assertEquals("Gems", got.get(0).get(0).getTitle());
        // The display price is the currency code, a space, then the amount.
        assertEquals("USD 0.99", got.get(0).get(0).getDisplayPrice());

        // With THIRD_PAY set to 2, the products the pay server lists are added to the answer; the
        // test takes the last entry as the server's product.
        SP.putInt(act, Constants.THIRD_PAY, 2);
        server.addProduct("web.gem", "4.99", "USD", "Web gems");
        got.clear();
        SDKTxwyPassport.queryWithProducts(act, skus, got::add);
        PlayStandIn.waitFor(() -> !got.isEmpty());
        SkuDetails web = got.get(0).get(got.get(0).size() - 1);
        assertEquals("web.gem", web.getSku());
        assertEquals(4.99, web.getAmount(), 1e-9);
    }

    @Test
    public void googleInventoryAnswersTheStoreDetailsOrNothing() throws Exception {
        List<Object> got = new CopyOnWriteArrayList<>();
        // The no-argument callback signals that nothing was found; the list form delivers the
        // store's details.
        SDKTxwyPassport.InventoryDelegete delegate = new SDKTxwyPassport.InventoryDelegete() {
            @Override
            public void txwyDidInventory() {
                got.add("none");
            }

            @Override
            public void txwyDidInventory(List<SkuDetails> skuDetails_list) {
                got.add(skuDetails_list);
            }
        };
        SDKTxwyPassport.googleInventory(act, "s1", Collections.singletonList(SKU), "", delegate);
        PlayStandIn.waitFor(() -> !got.isEmpty());
        assertEquals("Gems", ((List<SkuDetails>) got.get(0)).get(0).getTitle());
        // A SKU the store does not know gets the no-argument callback.
        SDKTxwyPassport.googleInventory(act, "s1", Collections.singletonList("no.such.sku"), "", delegate);
        PlayStandIn.waitFor(() -> got.size() == 2);
        assertEquals("none", got.get(1));
    }

    @Test
    public void ooapQueryFindsAPurchaseMadeOutsideTheGameThatOoapPurchaseRedeems() throws Exception {
        PlayStandIn.PaidStore store = PlayStandIn.bindPaid(keys.getPrivate());
        // The product is owned before the game starts buying, as if it had been bought outside the
        // game.
        store.own(act.getPackageName(), SKU, "");
        Boolean[] setup = new Boolean[1];
        PayHelper.getInstance(act, false).setupPayHelper(false, ok -> setup[0] = ok);   // as after sign-in
        PlayStandIn.waitFor(() -> setup[0] != null);

        Object[] found = new Object[2];
        // The inventory handed to this callback is passed on unchanged to OOAPPurchase.
        SDKTxwyPassport.OOAPQuery(act, (productId, inventory) -> {
            found[0] = productId;
            found[1] = inventory;
        });
        PlayStandIn.waitFor(() -> found[0] != null);
        assertEquals(SKU, found[0]);

        SDKTxwyPassport.OOAPPurchase(act, SKU, "s1", "mark", (Inventory) found[1], listener);
        PlayStandIn.waitFor(() -> !answers.isEmpty());
        assertEquals(SKU, ((SkuDetails) answers.get(0)).getSku());
        // The redeemed purchase is consumed.
        PlayStandIn.waitFor(() -> store.owned.isEmpty());
    }
}
