/*
 * Check box that adds nothing to AppCompatCheckBox. It has only the constructor that takes
 * attributes, which XML inflation uses.
 */
package com.sysabex.dssgate.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class DGCheckBox extends AppCompatCheckBox {
    public DGCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
