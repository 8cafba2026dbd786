/*
 * A list row offering one purchasable subscription, showing its name, description, localized price
 * and a purchase button. setDetails fills the labels and keeps the item. A tap on the button then
 * passes that item to the listener set through setOnPurchaseClickListener; with no listener set,
 * taps do nothing. setPurchaseEnabled lets the caller block taps, for example while a purchase is
 * in progress.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.billing.SubscriptionListItem;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

public class SubscriptionOptionsRow extends RowBase {
    private Context mCtx;
    /**
     * Holds the item most recently passed to setDetails. It is null until then, so a tap before
     * setDetails reaches the listener with a null item.
     */
    private SubscriptionListItem mDetails;
    private TextView mName;
    private TextView mDescription;
    private TextView mPrice;
    private Button mPurchaseButton;
    private OnPurchaseClickListener mOnPurchaseClickListener;

    public SubscriptionOptionsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;

        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subscription_options_row, this);

        mName = (TextView)findViewById(R.id.name_label);
        mDescription = (TextView)findViewById(R.id.description_label);
        mPrice = (TextView)findViewById(R.id.price_label);
        mPurchaseButton = (Button)findViewById(R.id.purchase_button);
        // purchaseButtonClickListener is an instance field initializer, and those run before the
        // constructor body, so it is already non-null here.
        mPurchaseButton.setOnClickListener(purchaseButtonClickListener);

        IStyle style = Style.getStyle();
        mName.setTextColor(style.primaryFontColorStateList());
        mDescription.setTextColor(style.secondaryFontColorStateList());
        mPrice.setTextColor(style.primaryFontColorStateList());
        // The button uses a single primary color rather than the state list the labels use.
        mPurchaseButton.setTextColor(style.primaryFontColor());
    }

    /**
     * details must not be null. The name comes from its productDetails, while the description and
     * price come from the item itself.
     */
    public void setDetails(SubscriptionListItem details) {
        mDetails = details;

        mName.setText(details.productDetails.getName());
        mDescription.setText(mDetails.description);
        mPrice.setText(mDetails.getLocalizedPrice());
    }

    public void setOnPurchaseClickListener(OnPurchaseClickListener listener) {
        mOnPurchaseClickListener = listener;
    }

    /**
     * A disabled button ignores taps, so the purchase listener is not called until the button is
     * enabled again.
     */
    public void setPurchaseEnabled(Boolean enabled) {
        if (mPurchaseButton != null) {
            mPurchaseButton.setEnabled(enabled);
        }
    }

    private OnClickListener purchaseButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnPurchaseClickListener != null) {
                mOnPurchaseClickListener.onClick(v, mDetails);
            }
        }
    };

    /**
     * A concrete class with an empty onClick rather than an interface. Callers subclass it and
     * override onClick; if they do not, taps do nothing.
     */
    public static class OnPurchaseClickListener {
        public void onClick(View view, SubscriptionListItem item) { }
    }
}
