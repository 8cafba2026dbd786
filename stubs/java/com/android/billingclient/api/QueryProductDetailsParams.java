/* Stand-in for the Play Billing library (not served as a jar): see PlayStore. */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
	final List<Product> productList;

	private QueryProductDetailsParams(List<Product> list) {
		productList = list;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<Product> mList;

		public Builder setProductList(List<Product> list) {
			mList = list;
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(mList);
		}
	}

	public static class Product {
		final String productId;
		final String productType;

		private Product(String id, String type) {
			productId = id;
			productType = type;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String mId;
			private String mType;

			public Builder setProductId(String id) {
				mId = id;
				return this;
			}

			public Builder setProductType(String type) {
				mType = type;
				return this;
			}

			/**
			 * Builds even with the id or type unset, where the library's build throws.
			 */
			public Product build() {
				return new Product(mId, mType);
			}
		}
	}
}
