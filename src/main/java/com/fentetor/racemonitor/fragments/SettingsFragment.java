package com.fentetor.racemonitor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.SubscriptionDevicesActivity;
import com.fentetor.racemonitor.SubscriptionOptionsActivity;
import com.fentetor.racemonitor.SubscriptionRedeemShareCodeActivity;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;
import com.fentetor.racemonitor.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsFragment extends RaceMonitorFragment {

    private Activity mCtx;
    private Button mAppStyle;
    private ToggleButton mDisplayFree;
    private Button mHelp;

    private ProgressBar mProgressBar;

    private RelativeLayout mPrimaryContainer;
    private TextView mPrimaryPlanName;
    private TextView mPrimaryExpiration;
    private Button mPrimaryDevicesButton;
    private Button mPrimarySubscriptionOptionsButton;
    private Button mPrimaryManageSubscriptionButton;
    private Button mPrimaryRemoveDeviceButton;

    private RelativeLayout mSharedContainer;
    private TextView mSharedPrimaryDeviceName;
    private TextView mSharedExpiration;
    private Button mSharedRemoveDeviceButton;
    private Button mSharedSubscriptionOptionsButton;

    private RelativeLayout mNoneContainer;
    private Button mNoneSubscriptionOptionsButton;
    private Button mNoneRedeemButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings, container, false);

        mCtx = getActivity();

        getSherlockActivity().getSupportActionBar().setTitle("Settings");

        mBackgroundImage = (ImageView) v.findViewById(R.id.tablet_background);

        mAppStyle = (Button)v.findViewById(R.id.app_style_button);
        mAppStyle.setOnClickListener(styleListener);

        mDisplayFree = (ToggleButton)v.findViewById(R.id.display_free);

        mDisplayFree.setChecked(SettingsUtils.alwaysDisplayFreeRaces(mCtx));
        mDisplayFree.setOnCheckedChangeListener(displayFreeCheckedChangeListener);

        mHelp = (Button)v.findViewById(R.id.help_button);
        mHelp.setOnClickListener(helpListener);

        mProgressBar = (ProgressBar)v.findViewById(R.id.progress_bar);

        mPrimaryContainer = (RelativeLayout)v.findViewById(R.id.primary_container);

        mPrimaryPlanName = (TextView)v.findViewById(R.id.primary_plan_name);
        mPrimaryExpiration = (TextView)v.findViewById(R.id.primary_expiration);

        mPrimaryDevicesButton = (Button)v.findViewById(R.id.primary_devices_button);
        mPrimaryDevicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, SubscriptionDevicesActivity.class);
                mCtx.startActivity(intent);
            }
        });

        mPrimarySubscriptionOptionsButton = (Button)v.findViewById(R.id.primary_subscription_options);
        mPrimarySubscriptionOptionsButton.setOnClickListener(subscriptionOptionsClickListener);

        mPrimaryManageSubscriptionButton = (Button)v.findViewById(R.id.primary_manage_button);
        mPrimaryManageSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions?&package=com.fentetor.racemonitor"));
                mCtx.startActivity(intent);
            }
        });

        mPrimaryRemoveDeviceButton = (Button)v.findViewById(R.id.primary_remove_device_button);
        mPrimaryRemoveDeviceButton.setOnClickListener(removeDeviceClickListener);

        mSharedContainer = (RelativeLayout)v.findViewById(R.id.shared_container);

        mSharedPrimaryDeviceName = (TextView)v.findViewById(R.id.shared_primary_device_name);
        mSharedExpiration = (TextView)v.findViewById(R.id.shared_expiration);

        mSharedRemoveDeviceButton = (Button)v.findViewById(R.id.shared_remove_device_button);
        mSharedRemoveDeviceButton.setOnClickListener(removeDeviceClickListener);

        mSharedSubscriptionOptionsButton = (Button)v.findViewById(R.id.shared_subscription_options);
        mSharedSubscriptionOptionsButton.setOnClickListener(subscriptionOptionsClickListener);

        mNoneContainer = (RelativeLayout)v.findViewById(R.id.none_container);

        mNoneSubscriptionOptionsButton = (Button)v.findViewById(R.id.none_subscription_options);
        mNoneSubscriptionOptionsButton.setOnClickListener(subscriptionOptionsClickListener);

        mNoneRedeemButton = (Button)v.findViewById(R.id.none_redeem);
        mNoneRedeemButton.setOnClickListener(redeemClickListener);

        if (SettingsUtils.isLightStyle(mCtx)) {
            mAppStyle.setText("Light");
        } else {
            mAppStyle.setText("Dark");
        }

        updateStyle();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadSubscriptionDetails();
    }

    public void updateStyle() {
        if (mBackgroundImage == null)
            return;

        if (SettingsUtils.isTabletDevice(mCtx)) {
            mBackgroundImage.setImageDrawable(Style.getStyle().tabletBackground(getResources(), mCtx));
        } else {
            mBackgroundImage.setImageDrawable(Style.getStyle().phoneBackground(getResources(), mCtx));
        }
    }

    /**
     * The listener that handles picking up a click on the style button.
     */
    private View.OnClickListener styleListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            final CharSequence[] items = {"Dark", "Light"};

            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
            builder.setTitle("App Style");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    Map<String, String> values = new HashMap();

                    if (item == 1) {
                        SettingsUtils.setIsLightStyle(mCtx, true);
                        mAppStyle.setText("Light");
                        values.put("theme", "light");
                    } else {
                        SettingsUtils.setIsLightStyle(mCtx, false);
                        mAppStyle.setText("Dark");
                        values.put("theme", "dark");
                    }

                    FlurryAgent.logEvent("Changed_Theme", values);

                    // remove everything we have set to force a reloading with updated colors
                    Style.setStyleKey(mCtx, null);
                }
            }).show();
        }
    };

    public CompoundButton.OnCheckedChangeListener displayFreeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            SettingsUtils.setAlwaysDisplayFreeRaces(mCtx, isChecked);
        }

    };

    private View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            final CharSequence[] items = {"Email", "Website Contact Form"};

            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
            builder.setTitle("Choose Contact Method");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int choice) {

                    String versionName = "unknown";

                    try {
                        PackageInfo pInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
                        versionName = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) { }


                    String p = "";
                    if (SettingsUtils.isPlus(mCtx)) {
                        p = "p";
                    }

                    String debugInfo = "Device ID: " + SettingsUtils.getDeviceID(mCtx) + "\n";
                    debugInfo += "Device Type: Android - " + SettingsUtils.getDeviceName() + "\n";
                    debugInfo += "API Version: " + Build.VERSION.SDK_INT + "\n";
                    debugInfo += "Race Monitor Version: " + versionName + p;

                    if (choice == 0) {

                        String subject = "Race Monitor Android App Support (" + versionName + ")";
                        String precontext = "\n\n\n----------------------\nPlease Do Not Edit Below\n----------------------\n";

                        String uriText = "mailto:" + Uri.encode("support@timing-app.example") + "?subject=" + StringUtils.encodeURIComponent(subject) + "&body=" + StringUtils.encodeURIComponent(precontext + debugInfo);

                        Uri uri = Uri.parse(uriText);

                        Intent send = new Intent(Intent.ACTION_SENDTO, uri);
                        send.putExtra(Intent.EXTRA_TEXT, precontext + debugInfo);
                        startActivity(send);
                    } else {
                        String url = "http://www.timing-app.example/Home/Contact?details=" + StringUtils.encodeURIComponent(debugInfo);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mCtx.startActivity(intent);
                    }
                }
            }).show();
        }
    };

    private View.OnClickListener subscriptionOptionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mCtx, SubscriptionOptionsActivity.class);
            mCtx.startActivity(intent);
        }
    };

    private View.OnClickListener removeDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isShared = (mSharedContainer.getVisibility() == View.VISIBLE);

            if (isShared) {
                mSharedContainer.setVisibility(View.GONE);
            } else {
                mPrimaryContainer.setVisibility(View.GONE);
            }

            mProgressBar.setVisibility(View.VISIBLE);

            final HttpPostRequest request = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Subscription/RemoveSelfFromSubscription");

            request.executeAlways = true;
            request.isCacheable = false;

            request.addListener(new DataListener() {
                @Override
                public void dataReceived(JSONObject data) {
                    if (isShared) {
                        mSharedContainer.setVisibility(View.VISIBLE);
                    } else {
                        mPrimaryContainer.setVisibility(View.VISIBLE);
                    }

                    mProgressBar.setVisibility(View.GONE);

                    if (data.optBoolean("Successful", false)) {
                        // show a success message
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                        builder.setTitle("Removed")
                                .setMessage("This device has been removed from the subscription")
                                .setCancelable(true)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                        // refresh the details
                        loadSubscriptionDetails();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                        builder.setTitle("Error")
                                .setMessage(data.optString("Message", ""))
                                .setCancelable(true)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }

                @Override
                public void cachedDataRetrieved(JSONObject data) {

                }

                @Override
                public void retrievalFailed() {
                    if (isShared) {
                        mSharedContainer.setVisibility(View.VISIBLE);
                    } else {
                        mPrimaryContainer.setVisibility(View.VISIBLE);
                    }

                    mProgressBar.setVisibility(View.GONE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Error")
                            .setMessage("An unspecified error occured. Please try again")
                            .setCancelable(true)
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                @Override
                public void notAuthorized(JSONObject data) {

                }
            });

            HashMap<String, String> values = new HashMap<>();
            values.put("deviceID", SettingsUtils.getDeviceID(mCtx));

            request.setPostValues(values);

            request.executeRequest();
        }
    };

    private View.OnClickListener redeemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mCtx, SubscriptionRedeemShareCodeActivity.class);
            mCtx.startActivity(intent);
        }
    };

    private void loadSubscriptionDetails() {
        mProgressBar.setVisibility(View.VISIBLE);
        mPrimaryContainer.setVisibility(View.GONE);
        mSharedContainer.setVisibility(View.GONE);
        mNoneContainer.setVisibility(View.GONE);

        final HttpPostRequest request = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Subscription/SubscriptionDetails");
        request.executeAlways = true;
        request.isCacheable = false;
        request.addListener(new DataListener() {
            @Override
            public void dataReceived(JSONObject data) {
                mProgressBar.setVisibility(View.GONE);

                if (data.optBoolean("Successful", false)) {
                    populateSubscriptionDetails(data.optJSONObject("Details"));
                } else {
                    mNoneContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void cachedDataRetrieved(JSONObject data) {

            }

            @Override
            public void retrievalFailed() {

            }

            @Override
            public void notAuthorized(JSONObject data) {

            }
        });

        HashMap<String, String> values = new HashMap<>();
        values.put("deviceID", SettingsUtils.getDeviceID(mCtx));
        values.put("deviceType", "2");
        values.put("deviceName", SettingsUtils.getDeviceName());

        request.setPostValues(values);

        request.executeRequest();
    }

    private void populateSubscriptionDetails(JSONObject details) {
        mPrimaryContainer.setVisibility(View.GONE);
        mSharedContainer.setVisibility(View.GONE);

        Date expirationDate = new Date();
        expirationDate.setTime(details.optLong("ExpirationDateEpoc", 0) * 1000);

        String expirationDateText = (String) DateFormat.format("MMMM d, yyyy", expirationDate);

        Boolean expired = (expirationDate.getTime() < new Date().getTime());

        if (details.optBoolean("IsPrimaryDevice", false)) {
            mPrimaryContainer.setVisibility(View.VISIBLE);

            mPrimaryPlanName.setText(details.optString("SubscriptionName"));

            if (expired) {
                mPrimaryExpiration.setText("Expired: " + expirationDateText);
                mPrimaryExpiration.setTextColor(Color.rgb(255, 0, 0));

                mPrimaryDevicesButton.setVisibility(View.GONE);
                mPrimarySubscriptionOptionsButton.setVisibility(View.VISIBLE);
                mPrimaryRemoveDeviceButton.setVisibility(View.VISIBLE);
            } else {
                mPrimaryExpiration.setText("Expires: " + expirationDateText);
                mPrimaryExpiration.setTextColor(Color.rgb(255, 255, 255));

                mPrimaryDevicesButton.setVisibility(View.VISIBLE);
                mPrimarySubscriptionOptionsButton.setVisibility(View.GONE);
                mPrimaryRemoveDeviceButton.setVisibility(View.GONE);
            }
        } else {
            mSharedContainer.setVisibility(View.VISIBLE);

            mSharedPrimaryDeviceName.setText(details.optString("PrimaryDeviceName"));

            if (expired) {
                mSharedExpiration.setText("Expired: " + expirationDateText);
                mSharedExpiration.setTextColor(Color.rgb(255, 0, 0));

                mSharedRemoveDeviceButton.setVisibility(View.GONE);
                mSharedSubscriptionOptionsButton.setVisibility(View.VISIBLE);
            } else {
                mSharedExpiration.setText("Expires: " + expirationDateText);
                mSharedExpiration.setTextColor(Color.rgb(255, 255, 255));

                mSharedRemoveDeviceButton.setVisibility(View.VISIBLE);
                mSharedSubscriptionOptionsButton.setVisibility(View.GONE);
            }
        }
    }
}
