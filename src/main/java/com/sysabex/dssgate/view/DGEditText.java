/*
 * Material text input with one added helper, clearText, which sets the text to empty. It has only
 * the constructor that takes attributes.
 */
package com.sysabex.dssgate.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class DGEditText extends TextInputEditText {
    public DGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearText() {
        setText("");
    }
}
