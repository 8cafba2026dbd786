/* Stand-in for the Play Billing library (not served as a jar): see PlayStore. */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
	final String purchaseToken;

	private AcknowledgePurchaseParams(String value) {
		purchaseToken = value;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String mValue;

		public Builder setPurchaseToken(String value) {
			mValue = value;
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams(mValue);
		}
	}
}
