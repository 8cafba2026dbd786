/* Stand-in for the Play Billing library (not served as a jar): see PlayStore. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	final String productId;
	final String productType;
	private final String mToken;
	private final String mOrderId;
	boolean acknowledged;

	Purchase(String productId, String productType, String token, String orderId) {
		this.productId = productId;
		this.productType = productType;
		mToken = token;
		mOrderId = orderId;
	}

	/**
	 * Always PURCHASED, while the library also reports PENDING for purchases still awaiting
	 * payment.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getPurchaseToken() {
		return mToken;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public String getOriginalJson() {
		return "{\"orderId\":\"" + mOrderId + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + mToken
				+ "\",\"purchaseState\":0,\"acknowledged\":" + acknowledged + "}";
	}
}
