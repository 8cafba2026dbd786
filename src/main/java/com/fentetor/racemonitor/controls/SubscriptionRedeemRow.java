/*
 * A list row with a name label and a redeem button. The constructor wires the button to
 * redeemButtonClickListener, which passes each tap on to the OnRedeemClickListener set by the
 * caller, if there is one. setName fills the label, and setRedeemEnabled can block taps while a
 * redemption is running.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

import org.json.JSONObject;

public class SubscriptionRedeemRow extends RowBase {
    private Context mCtx;
    private JSONObject mDetails;
    private TextView mName;
    private Button mRedeemButton;
    private OnRedeemClickListener mOnRedeemClickListener;

    public SubscriptionRedeemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;

        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subscription_redeem_row, this);

        mName = (TextView)findViewById(R.id.name_label);
        mRedeemButton = (Button)findViewById(R.id.redeem_button);
        // The listener field is assigned by its initializer, which runs before this constructor
        // body, so it is not null here.
        mRedeemButton.setOnClickListener(redeemButtonClickListener);

        IStyle style = Style.getStyle();
        mName.setTextColor(style.primaryFontColorStateList());
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setOnRedeemClickListener(OnRedeemClickListener listener) {
        mOnRedeemClickListener = listener;
    }

    /**
     * While the button is disabled it ignores taps, so the redeem listener is not called.
     */
    public void setRedeemEnabled(Boolean enabled) {
        if (mRedeemButton != null) {
            mRedeemButton.setEnabled(enabled);
        }
    }

    private OnClickListener redeemButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, taps are simply dropped.
            if (mOnRedeemClickListener != null) {
                mOnRedeemClickListener.onClick(v, mDetails);
            }
        }
    };

    /**
     * A concrete class with an empty onClick; callers subclass it and override onClick to handle a
     * redeem tap.
     */
    public static class OnRedeemClickListener {
        public void onClick(View view, JSONObject item) { }
    }
}
