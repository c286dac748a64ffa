/*
 * Button that adds nothing to AppCompatButton. It has only the constructor that takes attributes,
 * which XML inflation uses.
 */
package com.sysabex.dssgate.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class DGButton extends AppCompatButton {
    public DGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
