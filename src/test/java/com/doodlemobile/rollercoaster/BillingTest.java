/*
 * Extends Host to reuse its start, activity and controller, and checks PurchaseHelper and Store
 * end to end. IabHelper.setPurchasesEnabled switches whether purchases can complete, and the
 * @After switches it off so that every test starts unpaid. delivered counts the messages sent to
 * the game for one SKU, which is how each case sees what reached the game.
 */
package com.doodlemobile.rollercoaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.IabResult;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.fullscreen.Resources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends Host {

	@After
	public void switchPurchasesOff() {
		IabHelper.setPurchasesEnabled(false);
	}

	private long delivered(String sku) {
		// Counts exact matches of the string that one delivery produces, so deliveries of other
		// SKUs are not counted.
		return Host.unityMessages().stream().filter(m -> m.equals("Platform.PurchaseSuccessFromAndroid(" + sku + ")"))
				.count();
	}

	@Test
	public void unpaidBillingIsNotSupportedAndDeliversNothing() {
		start();
		activity.internalCreateBilling();
		activity.internalBilling(3);
		Host.settle();
		// With purchases off, the store shows a toast saying it is not supported and delivers
		// nothing.
		assertEquals("Not support, sorry!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, delivered(Var.coinSkus[3]));
	}

	@Test
	public void paidPurchasesReachTheGameOnceEach() {
		IabHelper.setPurchasesEnabled(true);
		start();
		activity.internalCreateBilling();
		activity.internalBilling(3);
		Host.settle();
		assertEquals(1, delivered(Var.coinSkus[3]));
		// A second purchase of the same SKU is delivered again, because each purchase is consumed
		// once it is delivered.
		activity.internalBilling(3);
		Host.settle();
		assertEquals(2, delivered(Var.coinSkus[3]));

		// Clears the log so that the next check sees only the effect of the out-of-range type.
		ShadowLog.clear();
		// coinSkus.length is one past the last purchase type, so it matches no Goods and sends
		// nothing to the game.
		activity.internalBilling(Var.coinSkus.length);
		Host.settle();
		assertTrue(Host.unityMessages().isEmpty());

		PurchaseHelper helper = ReflectionHelpers.getField(activity, "purchaseHelper");
		// handleActivityResult answers true only for the request code that the store claims; other
		// codes fall through to the activity.
		assertFalse("another request goes to the activity", helper.handleActivityResult(5, 0, null));
		assertTrue("the store's own request", helper.handleActivityResult(10001, 0, null));
	}

	@Test
	public void storeDeliversOnlyCheckedPurchases() {
		IabHelper.setPurchasesEnabled(true);
		start();
		activity.internalCreateBilling();
		Host.settle();
		// Reads the store's private listeners by reflection so the test can feed them results
		// directly, without a purchase flow.
		Store store = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "purchaseHelper"), "store");
		IabHelper.OnIabPurchaseFinishedListener purchased = ReflectionHelpers.getField(store, "mPurchaseFinishedListener");
		IabHelper.OnConsumeFinishedListener consumed = ReflectionHelpers.getField(store, "mConsumeFinishedListener");

		// Even with result 0 and "OK", nothing is delivered, because the purchase's third argument
		// names no known SKU.
		purchased.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase("order.a", "coins_1", "no such sku"));
		assertEquals("a payload that names no SKU", 0, delivered("coins_1"));

		Purchase purchase = new Purchase("order.b", "coins_2", "coins_2");
		// On a consume error, the store still delivers an order id it has not recorded and then
		// records it, so repeating the same purchase delivers nothing more.
		consumed.onConsumeFinished(purchase, new IabResult(6, "Error"));
		assertEquals("response 6 with a new order id", 1, delivered("coins_2"));
		consumed.onConsumeFinished(purchase, new IabResult(6, "Error"));
		assertEquals("response 6 with the recorded order id", 1, delivered("coins_2"));
	}

	@Test
	public void adsFreeSurvivesARestartAndStopsEveryAd() {
		start();
		// The ads-free setting is stored, so the activity built after the destroy reads it back.
		activity.setAdsFree(true);
		controller.pause().stop().destroy();
		start();
		assertTrue(activity.internalIsAdsFree());

		Host.runPlatformStart();
		assertTrue(Host.waitFor(() -> Resources.fullScreen_small != null && Resources.featureView != null));
		// While ads-free, the small full-screen reports not ready even after it is built, so the
		// show calls below do nothing and ShowFullScreenTimes stays 0.
		assertFalse(activity.internalIsFulScreenSmallReady());
		activity.internalShowFeatureView();
		activity.internalShowFullScreenSmall();
		activity.internalShowFullScreenExitSmall();
		Host.settle();
		// The feature bar is still built but is not shown.
		assertNotNull(Resources.featureView);
		assertFalse(Resources.featureView.isShown());
		assertFalse(activity.internalIsFullScreenSmallShowing());
		assertEquals(0, Platform.ShowFullScreenTimes);
	}
}
