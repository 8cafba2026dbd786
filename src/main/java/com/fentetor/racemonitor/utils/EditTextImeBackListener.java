/*
 * Callback that receives an EditTextBackEvent control and a text string.
 */
package com.fentetor.racemonitor.utils;

import com.fentetor.racemonitor.controls.EditTextBackEvent;

public interface EditTextImeBackListener {
    public abstract void onImeBack(EditTextBackEvent ctrl, String text);
}
