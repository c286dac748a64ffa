/*
 * Concrete MessageDialog that uses the one-button layout. Its builder creates the dialog from the
 * builder's context, and applyTo copies the shared values onto it before it is returned.
 */
package com.sysabex.dssgate.dialog;

import android.content.Context;

import com.sysabex.dssgate.R;

public class OneButtonDialog extends MessageDialog {

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_layout_dialog_onebutton;
    }

    public OneButtonDialog(Context context) {
        super(context);
    }

    public static class OneButtonDialogBuilder extends MessageDialogBuilder {

        @Override
        public BaseDialog build() {
            OneButtonDialog dialog = new OneButtonDialog(context);
            // applyTo returns the same instance it was given, so build hands back this dialog.
            return super.applyTo(dialog);
        }
    }

}
