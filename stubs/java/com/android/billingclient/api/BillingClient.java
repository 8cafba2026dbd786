/* Stand-in for the Play Billing library (not served as a jar): see PlayStore. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public abstract class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_ALREADY_OWNED = 7;
	}

	public static final class ProductType {
		public static final String SUBS = "subs";
		public static final String INAPP = "inapp";
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public abstract void startConnection(BillingClientStateListener listener);

	public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

	public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

	public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

	public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

	public static final class Builder {
		private PurchasesUpdatedListener mListener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Unlike the library, whose build throws without a purchases listener or without
		 * enablePendingPurchases, this checks neither and always returns a PlayStore.
		 */
		public BillingClient build() {
			return new PlayStore(mListener);
		}
	}
}
