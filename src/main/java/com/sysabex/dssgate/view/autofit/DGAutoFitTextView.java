package com.sysabex.dssgate.view.autofit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text size shrinks to fit its bounds.
 */
public class DGAutoFitTextView extends AppCompatTextView {
    public DGAutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoSizeTextTypeUniformWithConfiguration(8, 18, 1, android.util.TypedValue.COMPLEX_UNIT_SP);
    }
}
