/*
 * Builds one Goods per Var.coinSkus entry; each one's success callback logs the SKU and sends it
 * to the game's "Platform" object as PurchaseSuccessFromAndroid. createBilling must run before
 * callBilling, which uses the store without a null check. handleActivityResult and onDestroy work
 * without a store.
 */
package com.doodlemobile.rollercoaster;

import android.content.Intent;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.unity3d.player.UnityPlayer;

/**
 * The game's store: one Goods per coin SKU, each telling the game when its coins arrive.
 */
public class PurchaseHelper {
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	private final MainActivity activity;
	private Store store = null;
	/**
	 * Indexed like Var.coinSkus, so goods[i] sells coinSkus[i].
	 */
	private Goods[] goods = new Goods[Var.coinSkus.length];

	public PurchaseHelper(MainActivity activity) {
		this.activity = activity;
		for (int i = 0; i < goods.length; i++) {
			goods[i] = new Goods(Var.coinSkus[i]) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					LogUtils.purchase("delivered " + getSku());
					UnityPlayer.UnitySendMessage("Platform", "PurchaseSuccessFromAndroid", getSku());
				}
			};
		}
	}

	public void createBilling() {
		store = new Store(BASE64_PUBLIC_KEY, goods);
		// Each purchase is consumed as soon as the store has it, and its goods delivered.
		Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener() {
			@Override
			public void onInAppBillingStartConsume(IabHelper mHelper, Purchase mPurchase,
					IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {
				if (mPurchase != null) {
					// A null purchase is skipped, so only a real purchase is consumed and then
					// delivered.
					mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
				}
			}
		});
		store.onCreate(activity);
	}

	public void callBilling(String sku) {
		// An unknown SKU matches nothing and buys nothing. The loop does not stop at the first
		// match, so it calls buy once for every entry with that SKU.
		for (Goods good : goods) {
			if (good.getSku().equals(sku)) {
				store.buy(good);
			}
		}
	}

	public boolean handleActivityResult(int request, int response, Intent data) {
		// Answers false before createBilling, so the activity handles the result itself.
		return store != null && store.onActivityResult(request, response, data);
	}

	public void onDestroy() {
		if (store != null) {
			store.onDestroy();
		}
	}
}
