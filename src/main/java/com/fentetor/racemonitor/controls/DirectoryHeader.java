/*
 * Table header bar that inflates directory_header into itself and shows a title and a subscription
 * button, both coloured from the current Style. Clicks on the button go through one fixed inner
 * listener, which forwards them to whatever outside listener was set last, so that listener can be
 * set or swapped at any time.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

public class DirectoryHeader extends RelativeLayout {

    protected TextView mTitle;
    private TextView mSubscriptionButton;
    /**
     * Outside handler set by setSubscriptionOnClickListener; while it is null, button clicks are
     * ignored.
     */
    private View.OnClickListener mOnSubscriptionClickListener;

    public DirectoryHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.directory_header, this, true);
        mTitle = ((TextView) findViewById(R.id.title_text));
        mSubscriptionButton = ((TextView) findViewById(R.id.subscription_button));

        // The inner listener is attached only once, here; replacing mOnSubscriptionClickListener
        // later changes what a click does without touching the button.
        mSubscriptionButton.setOnClickListener(onSubscriptionClickListener);

        // Both style calls use mTitle and mSubscriptionButton, so they must stay after the
        // findViewById lines.
        updateBackground();
        updateTextStyle();
    }

    /**
     * Reads Style.getStyle() afresh on each call, so calling it again applies whatever style is
     * current at that moment.
     */
    public void updateBackground() {
        setBackgroundDrawable(new ColorDrawable(Style.getStyle().tableHeaderBackgroundColor()));
    }

    public void updateTextStyle() {
        IStyle st = Style.getStyle();

        mTitle.setTextColor(st.tableHeaderTextColor());
        // A colour state list lets the button's text colour follow its pressed or enabled state.
        mSubscriptionButton.setTextColor(st.tableHeaderButtonColorStateList());
    }

    public void setTitle(String value) {
        mTitle.setText(value);
    }

    public void setSubscriptionOnClickListener(View.OnClickListener listener) {
        mOnSubscriptionClickListener = listener;
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and passes it straight
     * to the button.
     */
    public void setSubscriptionVisibility(int value) {
        mSubscriptionButton.setVisibility(value);
    }

    private OnClickListener onSubscriptionClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (mOnSubscriptionClickListener != null) {
                mOnSubscriptionClickListener.onClick(v);
            }
        }
    };

}
