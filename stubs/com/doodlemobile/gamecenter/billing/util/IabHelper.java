/* Stand-in for the store billing service. It answers unpaid: setup reports billing unavailable
 * unless a test's own call to setPurchasesEnabled(true) switches purchases on. Then a purchase
 * flow ends at once with a new order id, the account keeps each purchase until it is consumed,
 * and a SKU still owned can't be bought again. */
package com.doodlemobile.gamecenter.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static boolean purchasesEnabled = false;
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static int orders = 0;

	private boolean debugLogging = false;
	private boolean setupDone = false;

	/**
	 * Context and key are ignored here, whereas the real helper keeps the key to verify purchase
	 * signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public static void setPurchasesEnabled(boolean enabled) {
		purchasesEnabled = enabled;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupDone = purchasesEnabled;
		listener.onIabSetupFinished(setupDone
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
				: new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		checkSetup();
		if (owned.containsKey(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
			return;
		}
		Purchase purchase = new Purchase("order." + (++orders), sku, developerPayload);
		owned.put(sku, purchase);
		if (debugLogging) {
			Log.d("IabHelper", "purchased " + purchase);
		}
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	/**
	 * This stub always returns false and finishes purchases inside launchPurchaseFlow. The real
	 * helper returns true for its own request code and completes the purchase at that point.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * The listener is called at once on the caller's thread, where the real helper queries on a
	 * background thread.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetup();
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory(owned));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetup();
		boolean wasOwned = owned.remove(purchase.getSku()) != null;
		listener.onConsumeFinished(purchase, wasOwned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
	}

	public void dispose() {
		setupDone = false;
	}

	private void checkSetup() {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up.");
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
