/*
 * Shows one device registered to a subscription as a list row, with the device's name, type and
 * the date it was added, all read from a JSON object. The device the app is running on is marked
 * by comparing the JSON "DeviceID" with SettingsUtils.getDeviceID for this context.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import org.json.JSONObject;

public class SubscriptionDeviceRow extends RowBase {
    private Context mCtx;

    TextView mName;
    TextView mDeviceType;
    TextView mAddedDate;

    public SubscriptionDeviceRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;

        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subscription_device_row, this);

        mName = (TextView)findViewById(R.id.name_label);
        mDeviceType = (TextView)findViewById(R.id.device_type_label);
        mAddedDate = (TextView)findViewById(R.id.added_date_label);

        IStyle style = Style.getStyle();
        mName.setTextColor(style.primaryFontColorStateList());
        // The type and date use the secondary color, so they read as details under the
        // primary-colored name.
        mDeviceType.setTextColor(style.secondaryFontColorStateList());
        mAddedDate.setTextColor(style.secondaryFontColorStateList());
    }

    /**
     * For example, when "DeviceID" matches this device's ID and "DeviceName" is "Tablet", the name
     * reads "This Device (Tablet)". Missing fields show as empty strings, and "Added" is shown
     * exactly as received.
     */
    public void setDevice(JSONObject subscription) {
        if (subscription.optString("DeviceID").equals(SettingsUtils.getDeviceID(mCtx))) {
            mName.setText("This Device (" + subscription.optString("DeviceName") + ")");
        } else {
            mName.setText(subscription.optString("DeviceName"));
        }
        mDeviceType.setText(subscription.optString("DeviceType"));
        mAddedDate.setText(subscription.optString("Added"));
    }
}
