/*
 * Lets the user buy or restore auto-renewing subscriptions through Google Play Billing. Once the
 * window is attached it builds a BillingClient and connects. A successful setup clears the list,
 * asks the app's server for the user's subscription details and queries Play for two subscription
 * products, which ProductsAdapter shows as rows. A row's purchase click launches the billing flow,
 * and completed purchases arrive in onPurchasesUpdated; the Restore button instead queries
 * subscriptions the account already owns. Both paths post each purchase to the server, and
 * ValidationListener acknowledges it, shows the result and re-enables the form, with view changes
 * from callbacks posted through executeOnUI.
 */
package com.fentetor.racemonitor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fentetor.racemonitor.billing.SubscriptionListItem;
import com.fentetor.racemonitor.controls.SubscriptionOptionsRow;
import com.fentetor.racemonitor.controls.SubscriptionRedeemRow;
import com.fentetor.racemonitor.controls.Upgrade;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.AlertUtils;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SubscriptionOptionsActivity extends RaceMonitorFragmentActivity implements BillingClientStateListener, PurchasesUpdatedListener, ProductDetailsResponseListener {
	/**
	 * The tag is taken from the Upgrade class, so log lines from this screen appear under that
	 * class's name rather than this activity's.
	 */
	private static final String TAG = Upgrade.class.getName().toString();

	/**
	 * Holds this activity itself, set in onCreate; it is cast to Activity to launch the billing
	 * flow and to reach runOnUiThread.
	 */
	private Context mCtx;

	private ListView mListView;
	private RelativeLayout mHeader;
	private RelativeLayout mFooter;
	private TextView mFooterLabel;
	private TextView mExpirationLabel;
	private TextView mHeaderLabel;
	private Button mRestoreButton;
	private ProgressBar mProgressBar;
	private Drawable mBackgroundDrawable;

	private ProductsAdapter mListAdapter;
	/**
	 * Stays null until onAttachedToWindow builds it, so every billing call depends on that having
	 * run first.
	 */
	private BillingClient mBillingClient;

	/**
	 * Backing list for ProductsAdapter; loadProducts empties it and onProductDetailsResponse
	 * appends to it on the UI thread, followed by notifyDataSetChanged each time.
	 */
	private ArrayList<SubscriptionListItem> mProducts = new ArrayList<>();
	private ValidationListener mValidationListener;

	/**
	 * Closes the screen when an alert is dismissed; used for success messages, billing being
	 * unavailable and unexpected purchase errors, but not for recoverable errors.
	 */
	private DialogInterface.OnClickListener finishClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * Opens the share-code redemption screen with request code 2010; the row's JSON details are
	 * not passed along.
	 */
	private SubscriptionRedeemRow.OnRedeemClickListener redeemClickListener = new SubscriptionRedeemRow.OnRedeemClickListener() {
		@Override
		public void onClick(View row, JSONObject details) {
			Intent intent = new Intent(mCtx, SubscriptionRedeemShareCodeActivity.class);
			startActivityForResult(intent, 2010);
		}
	};

	/**
	 * Builds a billing flow for exactly one product, using the item's first subscription offer
	 * token; any exception while building or launching is only printed, so the click then has no
	 * visible effect.
	 */
	private SubscriptionOptionsRow.OnPurchaseClickListener purchaseClickListener = new SubscriptionOptionsRow.OnPurchaseClickListener() {
		@Override
		public void onClick(View row, SubscriptionListItem details) {
			Log.i(TAG, "purchase button clicked");

			try {
				ArrayList<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
				productList.add(
						BillingFlowParams.ProductDetailsParams.newBuilder()
								.setOfferToken(details.getFirstSubscriptionOfferDetails().getOfferToken())
								.setProductDetails(details.productDetails)
								.build()
				);

				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
						.setProductDetailsParamsList(Collections.unmodifiableList(productList))
						.build();

				mBillingClient.launchBillingFlow((Activity)mCtx, billingFlowParams);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * The form is disabled before the asynchronous query so repeated taps can't start overlapping
	 * restores; it is re-enabled here if the call throws, otherwise by ValidationListener once the
	 * server answers.
	 */
	private View.OnClickListener restoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "restore button clicked");

			try {
                enableFormElements(false);

				QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.SUBS)
						.build();

				mBillingClient.queryPurchasesAsync(queryPurchasesParams, restoreResponseListener);
			} catch (Exception ex) {
				ex.printStackTrace();
                enableFormElements(true);
			}
		}
	};

	/**
	 * Only wires up views and styling; billing is not touched here because the client is created
	 * later, in onAttachedToWindow.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.subscription_options);

		mCtx = this;

		IStyle style = Style.getStyle();
		ActionBar ab = getSupportActionBar();
		if (style.displayTitle()) {
			ab.setTitle("Subscription Options");
		} else {
			ab.setTitle("");
		}
		ab.setDisplayHomeAsUpEnabled(true);

		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		mHeader = (RelativeLayout)findViewById(R.id.header);
		mFooter = (RelativeLayout)findViewById(R.id.footer);
		mHeaderLabel = (TextView)findViewById(R.id.header_label);
		mFooterLabel = (TextView)findViewById(R.id.footer_label);
		mExpirationLabel = (TextView)findViewById(R.id.expiration_label);
		mRestoreButton = (Button)findViewById(R.id.restore_button);
		mRestoreButton.setOnClickListener(restoreClickListener);
		mListView = (ListView)findViewById(R.id.list_view);
		mListAdapter = new ProductsAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(new DividerDrawable());
		mListView.setDividerHeight(1);

		mHeaderLabel.setTextColor(style.primaryFontColor());
		mFooterLabel.setTextColor(style.primaryFontColor());
		mRestoreButton.setTextColor(style.primaryFontColor());
		mHeader.setBackgroundColor(style.darkBackgroundColor());
		mFooter.setBackgroundColor(style.darkBackgroundColor());

		// Set background
		ImageView img = (ImageView)findViewById(R.id.background_image);

		// The background drawable is cached in a field and loaded only while it is null, picking
		// the tablet or phone image from the current style.
		if(SettingsUtils.isTabletDevice(mCtx)) {
			if (mBackgroundDrawable == null) {
				mBackgroundDrawable = style.tabletBackground(getResources(), mCtx);
			}
			img.setImageDrawable(mBackgroundDrawable);
		} else {
			if (mBackgroundDrawable == null) {
				mBackgroundDrawable = style.phoneBackground(getResources(), mCtx);
			}
			img.setImageDrawable(mBackgroundDrawable);
		}
	}

	/**
	 * The activity itself is both the purchase listener and the connection listener, so setup
	 * results land in onBillingSetupFinished and purchase results in onPurchasesUpdated.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		mBillingClient = BillingClient.newBuilder(mCtx)
                .enablePendingPurchases()
				.setListener(this)
				.build();

		mBillingClient.startConnection(this);
	}

	/**
	 * The action bar's up arrow simply closes the screen; every other item is reported as
	 * unhandled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}
		}

		return false;
	}

	/**
	 * Clears and redraws the list first so stale rows vanish, then starts the server request for
	 * expiry details and the Play query; products return asynchronously in
	 * onProductDetailsResponse.
	 */
	private void loadProducts() {
		mProducts.clear();
		mListAdapter.notifyDataSetChanged();

		loadSubscriptionDetails();

        ArrayList<String> skuList = new ArrayList<> ();
		skuList.add("com.racemonitor.sub.v2.monthly");
        skuList.add("com.racemonitor.sub.v2.annually");

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		// Query the billing client for the subscription products that should be sold.
		ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
		// Each product ID becomes a SUBS-type product entry, so both IDs are requested in a single
		// query.
		for(String sku : skuList) {
			products.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(sku)
							.setProductType(BillingClient.ProductType.SUBS)
							.build()
			);
		}
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(products)
						.build();

		mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
	}

	/**
	 * Posts the device's identifiers and, on a successful reply, shows an expiry notice only when
	 * the stored expiration lies in the past; failures and other callbacks are silently ignored.
	 */
	private void loadSubscriptionDetails() {
		HttpPostRequest request = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Subscription/SubscriptionDetails");
		request.executeAlways = true;
		request.isCacheable = false;
		request.addListener(new DataListener() {
			@Override
			public void dataReceived(JSONObject response) {
				if(response.optBoolean("Successful", false)) {

					JSONObject details = response.optJSONObject("Details");
					Date expirDate = new Date();
					// ExpirationDateEpoc is in seconds and Date wants milliseconds, so 1,000
					// becomes 1,000,000; a missing value defaults to 0, which is always before now
					// and so shows the expired notice.
					expirDate.setTime(details.optLong("ExpirationDateEpoc", 0) * 1000);

					if ( expirDate.getTime() < (new Date()).getTime() ) {
						String expiredOn = (String)DateFormat.format("MMMM d, yyyy", expirDate);
						mExpirationLabel.setText("Your subscription expired " + expiredOn);
						mExpirationLabel.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void cachedDataRetrieved(JSONObject results) {

			}

			@Override
			public void notAuthorized(JSONObject response) {

			}

			@Override
			public void retrievalFailed() {

			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceID", SettingsUtils.getDeviceID(mCtx));
		params.put("deviceType", "2");
		params.put("deviceName", SettingsUtils.getDeviceName());
		request.setPostValues(params);
		request.executeRequest();
	}

	/**
	 * Covers the Restore button and only the rows currently on screen: with first visible position
	 * 3 and last 6 the loop visits children 0 through 3, four rows; non-purchase rows are skipped
	 * by the exact class check.
	 */
	private void enableFormElements(Boolean enable) {
		mRestoreButton.setEnabled(enable);

		for(int i =0; i <= mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition(); i++){
			View currentChild = mListView.getChildAt(i);
			if ( currentChild != null && currentChild.getClass() == SubscriptionOptionsRow.class ) {
				SubscriptionOptionsRow currentProductRow = (SubscriptionOptionsRow)currentChild;
				currentProductRow.setPurchaseEnabled( enable );
			}
		}
	}

	/**
	 * Sends the first product ID, purchase token and order ID; each request gets its own
	 * ValidationListener, so concurrent validations keep their own purchase and restore flag.
	 */
	private void performServerValidation(Purchase purchase, Boolean isRestore) {
		HttpPostRequest request = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Subscription/ValidateAndroidSubscription");
		request.executeAlways = true;
		request.isCacheable = false;

		request.addListener(new ValidationListener(purchase, isRestore));

		// Add the data to be posted to the server
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceID", SettingsUtils.getDeviceID(mCtx));
		params.put("subscriptionID", purchase.getProducts().get(0));
		params.put("token", purchase.getPurchaseToken());
		params.put("orderID", purchase.getOrderId());
		request.setPostValues(params);
		request.executeRequest();
	}

    /**
     * Only purchases in the PURCHASED state are validated, each with the restore flag set, so
     * every owned subscription triggers its own server request and alert.
     */
    private PurchasesResponseListener restoreResponseListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

            for(Purchase purchase : list) {
                if ( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
					Log.i(TAG, "test");
                    performServerValidation(purchase, true);
                }
            }
        }
    };

	/**
	 * Runs the task on the UI thread; used by all callbacks that touch views or show alerts.
	 */
	public void executeOnUI(Runnable task) {
		((Activity)mCtx).runOnUiThread(task);
	}

	public void displyBillingUnavailableMessage() {
		executeOnUI( () -> {
			AlertUtils.showOKAlert((Activity) mCtx, "Error", "In-App Purchases are not currently available.\n\nCheck that you're signed in to your Google account on your device, that in-app purchases are enabled, and that the Google Play application is up to date on your device.", finishClickListener);
		});
	}

	@Override
	public void onBillingServiceDisconnected() {
		Log.i(TAG, "Billing disconnected");
	}

	/**
	 * Billing being unavailable shows an alert that closes the screen; OK loads products on the UI
	 * thread; any other code only leaves the progress bar showing.
	 */
	@Override
	public void onBillingSetupFinished(BillingResult result) {
		if ( result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ) {
			// Disallow purchases when billing is unavailable
			displyBillingUnavailableMessage();
		} else if ( result.getResponseCode() == BillingClient.BillingResponseCode.OK   ){
			Log.i(TAG, "Billing client initiated");

			executeOnUI( () -> {
				loadProducts();
			});
		}
	}

	/**
	 * Only purchased, not-yet-acknowledged items go to the server; already-owned gives an alert
	 * that keeps the screen open so Restore can be used, a cancel is silent, and any other code
	 * alerts with its number and closes the screen.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		Log.i(TAG, "onPurchasesUpdated");

		if ( purchases != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			//Verify the purchase
			for(Purchase purchase : purchases) {
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
						&& !purchase.isAcknowledged()) {

					performServerValidation(purchase, false);
				}
			}
		} else if ( result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ) {
			Log.i(TAG, "Already purchased");
			executeOnUI( () -> AlertUtils.showOKAlert(mCtx, "Error", "You already own this item.  Use the Restore button to restore the subscription to your device.", null) );
		} else if ( result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ) {
			Log.i(TAG, "User cancelled purchase flow");
		} else {
			Log.i(TAG, "There was some sort of an error with the purchase flow");
			executeOnUI( () -> AlertUtils.showOKAlert(mCtx, "Error", "An error occured while trying to process the subscription purchase. Please try again.\n\nError Code: " + result.getResponseCode(), finishClickListener) );
		}
	}

	/**
	 * On OK each result is wrapped as an auto-renewing in-app item and added on the UI thread,
	 * after which the spinner is hidden; on any other code the spinner stays and nothing is added.
	 */
	@Override
	public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
		Log.i(TAG, "product details reponse");
		if ( result.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
			Log.i(TAG, "response ok");
			executeOnUI( () -> {
				for(ProductDetails detail : list) {
					SubscriptionListItem product = new SubscriptionListItem();
					product.productDetails = detail;
					product.isInAppPurchase = true;
					product.description = "Auto-renewing subscription";
					mProducts.add(product);
				}
				mListAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.GONE);
			});
		} else {
			Log.i(TAG, "something happened loading info from the store");
		}
	}

	/**
	 * Handles the server's verdict for one purchase: on success it acknowledges the purchase with
	 * Play if needed before showing a success alert that closes the screen; on failure it shows
	 * the server's Message, or a default text, and keeps the screen open.
	 */
	private class ValidationListener implements DataListener {
		private Purchase mPurchase;
		private Boolean mIsRestore = false;

		public ValidationListener(Purchase purchase, Boolean isRestore) {
			mPurchase = purchase;
			mIsRestore = isRestore;
		}

		@Override
		public void dataReceived(JSONObject response) {
			if ( response.optBoolean("Successful", false) ) {
				// If the server reports success but the purchase is not in the PURCHASED state, no
				// alert appears and only the form is re-enabled below.
				if (mPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					if (!mPurchase.isAcknowledged()) {
						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(mPurchase.getPurchaseToken())
										.build();
						AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
								// The success alert is shown once the acknowledgement call
								// returns, worded by whether this came from a restore or a new
								// purchase.
								executeOnUI( () -> {
									if(mIsRestore) {
										AlertUtils.showOKAlert(mCtx, "Restored", "Your subscription has been successfully restored.", finishClickListener);
									} else {
										AlertUtils.showOKAlert(mCtx, "Purchased", "Your subscription has been successfully activated.\n\nThank you for your purchase!", finishClickListener);
									}
								});
							}
						};
						mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
					} else {
						executeOnUI( () -> {
							if(mIsRestore) {
								AlertUtils.showOKAlert(mCtx, "Restored", "Your subscription has been successfully restored.", finishClickListener);
							} else {
								AlertUtils.showOKAlert(mCtx, "Purchased", "Your subscription has been successfully activated.\n\nThank you for your purchase!", finishClickListener);
							}
						});
					}
				}
			} else {
				executeOnUI( () -> AlertUtils.showOKAlert(mCtx, "Error", response.optString("Message", "An unknown error occured while processing your order. Please try again."), null) );
			}

			// Runs after every branch of dataReceived, so the form is re-enabled however the
			// server answered.
			executeOnUI( () -> enableFormElements(true) );
		}

		@Override
		public void cachedDataRetrieved(JSONObject results) {}

		/**
		 * An unauthorized reply re-enables the form without telling the user anything.
		 */
		@Override
		public void notAuthorized(JSONObject response) {
			executeOnUI( () -> enableFormElements(true) );
		}

		@Override
		public void retrievalFailed() {
			executeOnUI( () -> {
				enableFormElements(true);
				AlertUtils.showOKAlert(mCtx, "Error", "An error occurred while verifying purchase.  Please check your internet connection and try again.", null);
			});
		}
	}

	/**
	 * Reads mProducts directly, so every change to that list must be followed by
	 * notifyDataSetChanged on the UI thread; all items report id 0.
	 */
	private class ProductsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mProducts.size();
		}

		@Override
		public SubscriptionListItem getItem(int index) {
			return mProducts.get(index);
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubscriptionListItem data = getItem(position);
			SubscriptionOptionsRow row = null;
			// A recycled view is reused only when it is exactly a SubscriptionOptionsRow; details
			// and the purchase listener are set on every call because a recycled row still holds
			// the previous item.
			if(convertView != null && convertView.getClass() == SubscriptionOptionsRow.class) {
				row = (SubscriptionOptionsRow)convertView;
			} else {
				row = new SubscriptionOptionsRow(mCtx, null);
			}
			row.setDetails(data);
			row.setOnPurchaseClickListener(purchaseClickListener);

			return row;
		}

	}
}
