/*
 * Text view that adds nothing to AppCompatTextView. It has only the constructor that takes
 * attributes, which XML inflation uses.
 */
package com.sysabex.dssgate.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DGTextView extends AppCompatTextView {
    public DGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
