/*
 * A prompt view with an upgrade area that opens SubscriptionOptionsActivity when tapped. The
 * layout is inflated into this view, and the click handler is attached to the area with id
 * upgrade_hit_point.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.SubscriptionOptionsActivity;

public class SubscriptionPrompt extends RelativeLayout {
    private Context mCtx;
    private RelativeLayout mUpgradeHitPoint;

    public SubscriptionPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;

        LayoutInflater vi = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        (vi).inflate(R.layout.subscription_prompt, this);

        mUpgradeHitPoint = (RelativeLayout)findViewById(R.id.upgrade_hit_point);
        mUpgradeHitPoint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap is logged at error level, tagged with the anonymous listener's
                // toString() value.
                Log.e(this.toString(), "hit");
                // The activity is started from the context passed to the constructor.
                Intent i = new Intent(mCtx, SubscriptionOptionsActivity.class);
                mCtx.startActivity(i);
            }
        });
    }
}
