/*
 * Adds a cancel button to MessageDialog on the two-button layout. initViews runs the parent setup
 * first, then finds the cancel button and sets its text only when that text is non-empty. If no
 * cancel listener was given, it falls back to one that dismisses. The builder copies the shared
 * values through applyTo and then the cancel text and listener, all before the dialog is shown.
 */
package com.sysabex.dssgate.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sysabex.dssgate.R;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;

public class TwoButtonDialog extends MessageDialog {
    DGButton cancelButton;
    protected String cancelText;
    protected View.OnClickListener cancelListener;


    @Override
    public void initViews() {
        super.initViews();
        cancelButton = findViewById(R.id.buttonCancel);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        // As with confirm, a caller's cancel listener must dismiss the dialog itself if it should
        // close.
        if (cancelListener==null){
            cancelListener=new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TwoButtonDialog.this.dismiss();
                }
            };
        }
        cancelButton.setOnClickListener(cancelListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_layout_dialog_twobutton;
    }

    @Override
    public void applyTheme(ThemeStyler themeStyler) {
        // Styles the confirm button as positive through the parent first, then this button as
        // negative; both are found by then because initViews has run.
        super.applyTheme(themeStyler);
        themeStyler.styleNegativeButton(cancelButton);
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }
    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
    public TwoButtonDialog(Context context) {
        super(context);
    }


    public static class TwoButtonDialogBuilder extends MessageDialogBuilder {
        /**
         * Kept separate from the base builder's fields and applied only by this build, after
         * applyTo.
         */
        private String cancelText;
        private View.OnClickListener cancelListener;

        @Override
        public BaseDialog build() {
            TwoButtonDialog dialog = new TwoButtonDialog(this.context);
            super.applyTo(dialog);
            dialog.setCancelText(this.cancelText);
            dialog.setCancelListener(this.cancelListener);
            return dialog;
        }

        public TwoButtonDialogBuilder setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public TwoButtonDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }
    }
}
