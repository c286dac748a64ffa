/*
 * Loading dialog that cannot be canceled and shows only the progress layout on a transparent
 * window, set up entirely in the constructor.
 */
package com.sysabex.dssgate.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatDialog;

import com.sysabex.dssgate.R;

public class ProgressDialog2 extends AppCompatDialog{
    public ProgressDialog2(Context context){
        // Theme 0 lets AppCompatDialog fall back to the context's default dialog theme.
        super(context,0);
        initWindow();
    }

    private void initWindow(){
            setCancelable(false);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.setContentView(R.layout.dg_layout_progress);
    }
}
