/*
 * A purchase screen for one in-app product built on the Play Billing library. Attaching the view
 * creates a BillingClient and connects it; a successful setup queries the product details, and
 * their arrival stores them, appends the price to the purchase text and shows the purchase
 * container. The upgrade button starts a billing flow from the stored details; onPurchasesUpdated
 * acknowledges each new purchase and only then sets the plus setting. The restore button queries
 * owned in-app purchases and sets the same setting for a matching one. Alerts from billing
 * callbacks are posted through executeOnUI, and setActivity must supply the Activity or
 * DialogFragment that finishClickListener closes.
 */
package com.fentetor.racemonitor.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.utils.AlertUtils;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Upgrade extends RelativeLayout implements PurchasesUpdatedListener, ProductDetailsResponseListener, BillingClientStateListener {
    /**
     * Product id used for the details query; the restore check matches the same literal text
     * inside each purchase's JSON.
     */
    private static final String mSku = "com.fentetor.racemonitor.plus";

    private static final String TAG = Upgrade.class.getName().toString();
    private Context mCtx;
    private Activity mActivity;
    private DialogFragment mDialogFragment;

    private BillingClient mBillingClient;
    /**
     * Null until onProductDetailsResponse receives a non-empty list; purchaseButtonListener builds
     * its params from this field and catches and prints any exception that building throws.
     */
    private ProductDetails mProductDetails = null;
    private ProductDetails.OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails = null;

    private RelativeLayout mPurchaseContainer;
    private TextView mPurchaseTextView;
    private Button mUpgradeButton;
    private Button mRestoreButton;

    /**
     * Wraps the stored product in a one-item, unmodifiable list; the outcome of the flow arrives
     * at onPurchasesUpdated because this view is the client's purchase listener.
     */
    private OnClickListener purchaseButtonListener =  new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(mProductDetails)
                                .build();
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        new ArrayList<>();
                productDetailsParamsList.add(productDetailsParams);

                productDetailsParamsList = Collections.unmodifiableList(productDetailsParamsList);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks for owned in-app purchases; the answer goes to restoreResponseListener.
     */
    private OnClickListener restoreButtonListener =  new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                mBillingClient.queryPurchasesAsync(queryPurchasesParams, restoreResponseListener);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Closes the screen by dismissing the dialog fragment when there is one, otherwise by
     * finishing the activity, so setActivity must supply at least one of them.
     */
    private DialogInterface.OnClickListener finishClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(mDialogFragment != null)
                mDialogFragment.dismiss();
            else
                mActivity.finish();
        }
    };

    private PurchasesResponseListener restoreResponseListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(
                BillingResult billingResult,
                List<Purchase> list) {
            Boolean nowPlus = false;

            // Each matching purchase in the PURCHASED state sets the plus setting; this path sets
            // it without acknowledging and shows one alert however many purchases match.
            for (Purchase purchase : list) {
                if (purchase.getOriginalJson().contains("com.fentetor.racemonitor.plus")) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.i(TAG, "test");
                        nowPlus = true;
                        upgradeToPlus();
                    }
                }
            }

            // A successful restore closes the screen through finishClickListener; the failure
            // alert has no listener, so the screen stays open.
            if (nowPlus) {
                executeOnUI(() -> AlertUtils.showOKAlert(mCtx,
                        "Restored",
                        "Your upgrade to Race Monitor Plus has been restored.",
                        finishClickListener));
            }
            else {
                executeOnUI(() -> AlertUtils.showOKAlert(mCtx,
                        "Not Restored",
                        "It doesn't appear that you've previously purchased the upgrade to Race Monitor Plus.\n\nPlease note: The upgrade to Plus is separate from a Live Timing Subscription.",
                        null));
            }
        }
    };

    /**
     * Only inflates the layout and wires the two buttons; the billing client is not created until
     * the view is attached.
     */
    public Upgrade(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.upgrade_control, this);

        mPurchaseContainer = (RelativeLayout) findViewById(R.id.purchase_container);
        mPurchaseTextView = (TextView) findViewById(R.id.purchase_text);

        mUpgradeButton = (Button) findViewById(R.id.purchase_button);
        mRestoreButton = (Button) findViewById(R.id.restore_button);

        mUpgradeButton.setOnClickListener(purchaseButtonListener);
        mRestoreButton.setOnClickListener(restoreButtonListener);
    }

    /**
     * Each attach builds a new client and starts a connection whose result goes to
     * onBillingSetupFinished; pending purchases are allowed here, but onPurchasesUpdated acts only
     * on PURCHASED ones.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mBillingClient = BillingClient.newBuilder(mCtx)
                .enablePendingPurchases()
                .setListener(this).build();
        mBillingClient.startConnection(this);
    }


    public void setActivity(Activity a, DialogFragment df) {
        mActivity = a;
        mDialogFragment = df;
    }

    private void upgradeToPlus() {
        SettingsUtils.setIsPlus(mCtx, true);
    }

    /**
     * Maps the flag to VISIBLE or INVISIBLE for the purchase container.
     */
    public void setBillingSupported(Boolean supported) {
        if(supported)
            makePurchasingVisible(View.VISIBLE);
        else
            makePurchasingVisible(View.INVISIBLE);
    }

    public void makePurchasingVisible(int v) {
        mPurchaseContainer.setVisibility(v);
    }

    /**
     * Needs a connected client and is called only after setup reports OK; the details arrive at
     * onProductDetailsResponse.
     */
    private void loadProduct() {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(mSku);

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(mSku)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }

    /**
     * Casts the context to Activity, so this control must be inflated with an Activity context or
     * every alert path throws ClassCastException.
     */
    public void executeOnUI(Runnable r) {
        ((Activity)mCtx).runOnUiThread(r);
    }

    /**
     * The alert closes the screen when dismissed, since no purchase can proceed.
     */
    public void displyBillingUnavailableMessage() {
        executeOnUI(() -> AlertUtils.showOKAlert((Activity) mCtx,
                "Error",
                "In-App Billing is not currently available.\n\nCheck that you're signed in to your Google account on your device, that in-app purchases are enabled, and that the Google Play application is up to date on your device.",
                (DialogInterface.OnClickListener)finishClickListener));
    }

    /*  BillingClientStateListener  */

    @Override
    public void onBillingServiceDisconnected() {
        // A disconnect is only logged; nothing here reconnects.
        Log.i(TAG, "Billing disconnected");
    }

    /**
     * Only BILLING_UNAVAILABLE and OK are handled; any other setup code shows no message and loads
     * no product.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            displyBillingUnavailableMessage();
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "Billing client initiated");
            loadProduct();
        }
    }

    /*  PurchasesUpdatedListener  */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        // Acts only on an OK result with a list; purchases already acknowledged cause no alert and
        // no setting change.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                // The plus setting is set only after acknowledgment succeeds; a
                                // failed acknowledgment shows its response code and still closes
                                // the screen.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    upgradeToPlus();
                                    executeOnUI(() -> AlertUtils.showOKAlert(mCtx,
                                            "Upgraded",
                                            "You have been successfully upgraded to Race Monitor Plus.\n\nThank you for your purchase!",
                                            finishClickListener));
                                } else {
                                    Log.i(TAG, "There was some sort of an error acknowledging the purchase");
                                    executeOnUI(() -> AlertUtils.showOKAlert(mCtx,
                                            "Error",
                                            "An error occured while trying to process the purchase. Please try again.\n\nError Code: " + billingResult.getResponseCode(),
                                            finishClickListener));
                                }
                            }
                        };

                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancelled flow is silent and leaves the screen open for another try.
            Log.i(TAG, "User cancelled purchase flow");

        } else {
            // Every other failure code is shown to the user and dismissing the alert closes the
            // screen.
            Log.i(TAG, "There was some sort of an error with the purchase flow");
            executeOnUI(() -> AlertUtils.showOKAlert(mCtx,
                    "Error",
                    "An error occured while trying to process the purchase. Please try again.\n\nError Code: " + billingResult.getResponseCode(),
                    finishClickListener));
        }
    }

    @Override
    public void onProductDetailsResponse(
            BillingResult billingResult,
            List<ProductDetails> list) {

        Log.i(TAG, "product details response");

        // Zero is the library's OK response code.
        if(billingResult.getResponseCode() == 0) {
            Log.i(TAG, "response ok");

            executeOnUI(() -> {
                // An empty product list is reported and closes the screen, leaving mProductDetails
                // null.
                if (list.size() < 1) {
                    AlertUtils.showOKAlert((Activity) mCtx, "Error", "There was a problem loading the product information from the Google Play Store", finishClickListener);
                    return;
                }

                mProductDetails = list.get(0);
                mOneTimePurchaseOfferDetails = mProductDetails.getOneTimePurchaseOfferDetails();

                // The price is appended to the text already in the view, so "Upgrade for" becomes
                // "Upgrade for " plus the formatted price; a second successful response would
                // append it again.
                String formattedPrice = mOneTimePurchaseOfferDetails.getFormattedPrice();
                mPurchaseTextView.setText(mPurchaseTextView.getText() + " " + formattedPrice);

                setBillingSupported(true);
            });
        }
        else {
            Log.i(TAG, "something happened loading info from the store");
            executeOnUI(() -> AlertUtils.showOKAlert((Activity) mCtx, "Error", "There was an error loading the product information from the Google Play Store", finishClickListener));
        }
    }
}
