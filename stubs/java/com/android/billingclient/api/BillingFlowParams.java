/* Stand-in for the Play Billing library (not served as a jar): see PlayStore. */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
	final List<ProductDetailsParams> productDetailsParamsList;

	private BillingFlowParams(List<ProductDetailsParams> list) {
		productDetailsParamsList = list;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<ProductDetailsParams> mList;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			mList = list;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(mList);
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails productDetails;

		private ProductDetailsParams(ProductDetails details) {
			productDetails = details;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails mDetails;

			public Builder setProductDetails(ProductDetails details) {
				mDetails = details;
				return this;
			}

			/**
			 * Drops the token, unlike the library, which keeps it to pick the subscription offer
			 * being bought.
			 */
			public Builder setOfferToken(String offerToken) {
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(mDetails);
			}
		}
	}
}
