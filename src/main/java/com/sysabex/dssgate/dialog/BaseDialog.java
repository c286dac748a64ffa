/*
 * Base for the app's dialogs. It fixes the dialog theme and layout, then in onCreate makes the
 * window background transparent and blocks dismissal by back press or outside touch. Finally it
 * calls initViews and then applyTheme, so theming sees views that are already found.
 */
package com.sysabex.dssgate.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;

import com.sysabex.dssgate.R;
import com.sysabex.dssgate.util.ThemeStyler;

abstract public class BaseDialog extends AppCompatDialog{
    public BaseDialog(Context context){
        super(context, R.style.DGDialogTheme);
        // getLayoutId is called from the constructor, so overrides must return a constant and must
        // not rely on subclass fields.
        setContentView(getLayoutId());
    }
    abstract public void initViews();
    abstract public void applyTheme(ThemeStyler themeStyler);

    public int getLayoutId() {
        return R.layout.dg_layout_dialog_onebutton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set again here, and the views found in initViews come from this inflation.
        setContentView(getLayoutId());
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Together with the next line, this means the dialog closes only through its own buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
        applyTheme(new ThemeStyler(getContext()));
    }
}
