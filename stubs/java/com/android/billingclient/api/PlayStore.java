/*
 * Stand-in for the Play Billing library and the store behind it. The store lists the app's products
 * with their prices in every run, but it is unpaid: it holds no purchases, and a purchase flow ends
 * cancelled by the user. Only code among the tests, in this package, may set it paid; then a
 * purchase of a listed product completes and is owned until the run ends.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class PlayStore extends BillingClient {
	private static final int ITEM_NOT_OWNED = 8;
	/** Product id to {type, name, formatted price}. */
	static final Map<String, String[]> catalogue = new LinkedHashMap<String, String[]>();
	static {
		catalogue.put("com.racemonitor.sub.v2.monthly", new String[] {"subs", "Monthly", "$2.99"});
		catalogue.put("com.racemonitor.sub.v2.annually", new String[] {"subs", "Annual", "$24.99"});
		catalogue.put("com.fentetor.racemonitor.plus", new String[] {"inapp", "Plus", "$4.99"});
	}
	static final List<Purchase> owned = new ArrayList<Purchase>();
	static boolean paid;

	private final PurchasesUpdatedListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	PlayStore(PurchasesUpdatedListener listener) {
		mListener = listener;
	}

	@Override
	public void startConnection(final BillingClientStateListener listener) {
		// Always reports setup as OK on the main thread and never calls
		// onBillingServiceDisconnected, whereas the library's connection can fail or drop.
		mHandler.post(new Runnable() {
			public void run() {
				listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	@Override
	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final List<ProductDetails> found = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			String[] entry = catalogue.get(product.productId);
			if (entry != null && entry[0].equals(product.productType)) {
				found.add(new ProductDetails(product.productId, entry[0], entry[1], entry[2]));
			}
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
			}
		});
	}

	@Override
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// Only the first product is bought and the activity is ignored: no purchase screen opens,
		// as it does in the library.
		final ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
		int code = paid ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
		final List<Purchase> bought = new ArrayList<Purchase>();
		if (paid) {
			for (Purchase purchase : owned) {
				if (purchase.productId.equals(details.productId)) {
					code = BillingResponseCode.ITEM_ALREADY_OWNED;
				}
			}
			if (code == BillingResponseCode.OK) {
				Purchase purchase = new Purchase(details.productId, details.productType, UUID.randomUUID().toString(),
						"GPA." + UUID.randomUUID().toString().substring(0, 8));
				owned.add(purchase);
				bought.add(purchase);
			}
		}
		final BillingResult result = new BillingResult(code);
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
				}
			}
		});
		return new BillingResult(BillingResponseCode.OK);
	}

	@Override
	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		final List<Purchase> found = new ArrayList<Purchase>();
		for (Purchase purchase : owned) {
			if (purchase.productType.equals(params.productType)) {
				found.add(purchase);
			}
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
			}
		});
	}

	@Override
	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		int code = ITEM_NOT_OWNED;
		for (Purchase purchase : owned) {
			if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
				purchase.acknowledged = true;
				code = BillingResponseCode.OK;
			}
		}
		final BillingResult result = new BillingResult(code);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onAcknowledgePurchaseResponse(result);
			}
		});
	}
}
