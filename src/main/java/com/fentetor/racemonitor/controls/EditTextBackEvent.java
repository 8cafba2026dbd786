/*
 * EditText that reports the back key to a listener, together with the field's current text. The
 * key is caught in onKeyPreIme, before the input method handles it.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fentetor.racemonitor.utils.EditTextImeBackListener;

public class EditTextBackEvent extends EditText {
    private EditTextImeBackListener mOnImeBack;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the back key's release triggers the callback, so each press gives one call; with no
        // listener set, nothing is reported.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mOnImeBack != null) mOnImeBack.onImeBack(this, this.getText().toString());
            }
        }
        // The event is then handed to EditText's dispatchKeyEvent, and that result becomes this
        // method's return value.
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }
}
