/*
 * Tests IabHelper against the billing service PlayStandIn binds, with gem.1 and gem.2 added and a
 * fresh key pair made before each test. helper(key) runs startSetup with the given public key and
 * waits for a successful setup. buy launches a purchase flow with request code 999. When no result
 * arrives at once, buy runs the purchase screen and passes its outcome to handleActivityResult.
 * Results land in the result and purchase fields, so each check reads them right after the buy
 * that set them.
 */
package com.soldevel.passport.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStandIn;
import com.android.vending.billing.StandInBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private Activity activity;
    private KeyPair keys;
    private IabResult result;
    private Purchase purchase;

    @Before
    public void setUp() throws Exception {
        PlayStandIn.bind();
        StandInBillingService.addProduct("gem.1", 990000, "USD", "Gems", "A few gems");
        StandInBillingService.addProduct("gem.2", 1990000, "USD", "More gems", "More gems");
        keys = PlayStandIn.keyPair();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private IabHelper helper(String key) throws Exception {
        IabHelper helper = new IabHelper(activity, key);
        IabResult[] setup = new IabResult[1];
        helper.startSetup(r -> setup[0] = r);
        PlayStandIn.waitFor(() -> setup[0] != null);
        assertTrue(setup[0].toString(), setup[0].isSuccess());
        return helper;
    }

    private void buy(IabHelper helper, String sku) throws Exception {
        result = null;
        helper.launchPurchaseFlow(activity, sku, 999, (r, p) -> {
            result = r;
            purchase = p;
        }, "{\"orderid\":\"o1\"}");
        // Some outcomes reach the listener during launchPurchaseFlow itself, leaving no screen to
        // run.
        if (result != null) return;
        Object[] screen = PlayStandIn.runPurchaseScreen(activity);
        // A request code other than 999 is not handled and returns false; the matching code
        // returns true.
        assertFalse(helper.handleActivityResult(998, (int) screen[0], (Intent) screen[1]));
        assertTrue(helper.handleActivityResult(999, (int) screen[0], (Intent) screen[1]));
    }

    @Test
    public void ownedPurchasesNeedTheStoreSignatureUnderTheGivenKey() throws Exception {
        // gem.1, owned and signed with the test's private key, is listed as owned. Its details
        // come back although only gem.2 was asked for, and 990000 micros reads as 0.99.
        PlayStandIn.bindPaid(keys.getPrivate()).own("txwy.xdsdk", "gem.1", "");

        Inventory inv = helper(PlayStandIn.publicKey(keys)).queryInventory(true, Arrays.asList("gem.2"), null);
        assertEquals(Collections.singletonList("gem.1"), inv.getAllOwnedSkusXD());
        assertEquals(0.99, inv.getSkuDetails("gem.1").getAmount(), 1e-9);
        assertEquals("USD", inv.getSkuDetails("gem.2").getCur());

        // Another pair's public key, or an empty key, turns the same owned purchase into
        // IABHELPER_VERIFICATION_FAILED, thrown as IabException.
        for (String key : new String[]{PlayStandIn.publicKey(PlayStandIn.keyPair()), ""}) {
            try {
                helper(key).queryInventory(true, null, null);
                fail("purchase accepted with key '" + key + "'");
            } catch (IabException e) {
                assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, e.getResult().getResponse());
            }
        }
    }

    @Test
    public void purchaseFlowResults() throws Exception {
        IabHelper helper = helper(PlayStandIn.publicKey(keys));

        // Before bindPaid the purchase is cancelled, giving IABHELPER_USER_CANCELLED and no
        // purchase; an unknown sku gives response 4.
        buy(helper, "gem.1");
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, result.getResponse());
        assertNull(purchase);

        buy(helper, "unknown.sku");
        assertEquals(4, result.getResponse());

        // After bindPaid a new helper completes the purchase. The purchase keeps its sku and
        // developer payload and gets a non-empty order id.
        PlayStandIn.PaidStore store = PlayStandIn.bindPaid(keys.getPrivate());
        helper = helper(PlayStandIn.publicKey(keys));
        buy(helper, "gem.1");
        assertTrue(result.isSuccess());
        assertEquals("gem.1", purchase.getSku());
        assertEquals("{\"orderid\":\"o1\"}", purchase.getDeveloperPayload());
        assertFalse(purchase.getOrderId().isEmpty());

        // A new private key for the store makes the next purchase fail verification, yet the
        // purchase and its sku are still handed back.
        store.key = PlayStandIn.keyPair().getPrivate();
        buy(helper, "gem.2");
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, result.getResponse());
        assertEquals("gem.2", purchase.getSku());
    }

    @Test
    public void consumeRemovesTheOwnedPurchaseOnce() throws Exception {
        PlayStandIn.PaidStore store = PlayStandIn.bindPaid(keys.getPrivate());
        IabHelper helper = helper(PlayStandIn.publicKey(keys));
        buy(helper, "gem.1");
        Purchase bought = purchase;

        // The first consume answers 0 and empties the store's owned list; consuming the same
        // purchase again answers 8 and leaves the list empty.
        for (int expected : new int[]{0, 8}) {
            result = null;
            helper.consumeAsync(bought, (p, r) -> result = r);
            PlayStandIn.waitFor(() -> result != null);
            assertEquals(expected, result.getResponse());
            assertTrue(store.owned.isEmpty());
        }
    }

    @Test
    public void oneAsyncOperationAtATime() throws Exception {
        IabHelper helper = helper(PlayStandIn.publicKey(keys));
        // The purchase flow is left open with no activity result, so a query throws
        // IabAsyncInProgressException until flagEndAsync ends the flow. A query for gem.1 then
        // returns its details.
        helper.launchPurchaseFlow(activity, "gem.1", 999, (r, p) -> { }, "");
        try {
            helper.queryInventoryAsync(true, (r, inv) -> { });
            fail("query started during the purchase flow");
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        helper.flagEndAsync();
        Inventory[] inventory = new Inventory[1];
        helper.queryInventoryAsync(true, Arrays.asList("gem.1"), null, (r, inv) -> inventory[0] = inv);
        PlayStandIn.waitFor(() -> inventory[0] != null);
        assertEquals("Gems", inventory[0].getSkuDetails("gem.1").getTitle());
    }

    @Test
    public void operationsBeforeSetupAreRefusedAndReported() throws Exception {
        // Without startSetup, an async query fails through its listener and the setup-check
        // listener is told false.
        IabHelper helper = new IabHelper(activity, PlayStandIn.publicKey(keys));
        Boolean[] told = new Boolean[1];
        helper.setCheckSetupDoneListener(isSetup -> told[0] = isSetup);
        helper.queryInventoryAsync(true, (r, inv) -> result = r);
        PlayStandIn.waitFor(() -> result != null);
        assertTrue(result.isFailure());
        assertEquals(Boolean.FALSE, told[0]);
    }
}
