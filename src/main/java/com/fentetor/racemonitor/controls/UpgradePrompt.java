/*
 * A prompt view that inflates upgrade_prompt and makes its upgrade_hit_point area tappable; each
 * tap logs a message and opens UpgradeActivity with the view's own context, so the prompt holds no
 * purchase logic of its own.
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
import com.fentetor.racemonitor.UpgradeActivity;

public class UpgradePrompt extends RelativeLayout {
    private Context mCtx;

    private RelativeLayout mUpgradeHitPoint;

    public UpgradePrompt(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.upgrade_prompt, this);

        // The layout must contain a RelativeLayout with this id, or the cast or the
        // setOnClickListener call below fails.
        mUpgradeHitPoint = (RelativeLayout) findViewById(R.id.upgrade_hit_point);
        mUpgradeHitPoint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the anonymous listener, toString() is the listener's own string, used
                // here as the log tag.
                Log.e(toString(), "hit");
                Intent intent = new Intent(mCtx, UpgradeActivity.class);
                mCtx.startActivity(intent);
            }
        });
    }
}
