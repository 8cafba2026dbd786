/* Stand-in for the Play Billing library (not served as a jar): see PlayStore. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
	final String productId;
	final String productType;
	private final String mName;
	private final String mPrice;

	ProductDetails(String productId, String productType, String name, String price) {
		this.productId = productId;
		this.productType = productType;
		mName = name;
		mPrice = price;
	}

	public String getName() {
		return mName;
	}

	/** Offers of a subscription; null for a one-time product. */
	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		// Always one offer with a single pricing phase, whereas the library lists each offer set
		// up for the product, each possibly with several phases such as a free trial.
		return BillingClient.ProductType.SUBS.equals(productType)
				? Collections.singletonList(new SubscriptionOfferDetails(productId + ":offer", mPrice)) : null;
	}

	/** The price of a one-time product; null for a subscription. */
	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(mPrice) : null;
	}

	public static class SubscriptionOfferDetails {
		private final String mOfferToken;
		private final PricingPhases mPhases;

		SubscriptionOfferDetails(String offerToken, String price) {
			mOfferToken = offerToken;
			mPhases = new PricingPhases(Collections.singletonList(new PricingPhase(price)));
		}

		public String getOfferToken() {
			return mOfferToken;
		}

		public PricingPhases getPricingPhases() {
			return mPhases;
		}
	}

	public static class PricingPhases {
		private final List<PricingPhase> mList;

		PricingPhases(List<PricingPhase> list) {
			mList = list;
		}

		public List<PricingPhase> getPricingPhaseList() {
			return mList;
		}
	}

	public static class PricingPhase {
		private final String mPrice;

		PricingPhase(String price) {
			mPrice = price;
		}

		public String getFormattedPrice() {
			return mPrice;
		}
	}

	public static class OneTimePurchaseOfferDetails {
		private final String mPrice;

		OneTimePurchaseOfferDetails(String price) {
			mPrice = price;
		}

		public String getFormattedPrice() {
			return mPrice;
		}
	}
}
