/* Stand-in for the store billing service's purchase record. */
package com.doodlemobile.gamecenter.billing.util;

public class Purchase {
	private final String orderId;
	private final String sku;
	private final String developerPayload;

	/**
	 * Built from plain fields, whereas the real record parses signed purchase JSON.
	 */
	public Purchase(String orderId, String sku, String developerPayload) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase " + orderId + " of " + sku;
	}
}
