/* Stand-in for the Play Billing library (not served as a jar): see PlayStore. */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
	final String productType;

	private QueryPurchasesParams(String value) {
		productType = value;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String mValue;

		public Builder setProductType(String value) {
			mValue = value;
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams(mValue);
		}
	}
}
