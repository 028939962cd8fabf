package com.doodlemobile.gamecenter.billing;

import com.doodlemobile.gamecenter.billing.util.Purchase;

/**
 * One thing the store sells, by its SKU; the store calls onPurchaseSuccess once it is paid and
 * consumed.
 */
public abstract class Goods {
	private final String sku;

	/**
	 * The SKU is final, so one Goods sells the same SKU for its whole life.
	 */
	public Goods(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public abstract void onPurchaseSuccess(Purchase purchase);
}
