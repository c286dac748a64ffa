/*
 * Single-message dialog with a header image, title, description and one confirm button, colored
 * from the session theme. Builders copy their values onto the dialog through setters. Nothing
 * reaches the views until onCreate calls initViews when the dialog is first shown, so setters must
 * be called before show. A missing confirm listener is replaced by one that only dismisses.
 */
package com.sysabex.dssgate.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysabex.dssgate.DGTheme;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;
import com.sysabex.dssgate.view.autofit.DGAutoFitTextView;

abstract public class MessageDialog extends BaseDialog {
    protected Context context;
    protected String description;

    protected String title;
    protected int layoutStyle;
    protected String buttonText;
    protected View.OnClickListener confirmListener;
    protected int headerImageRes;
    /**
     * These views are looked up in initViews and stay null until onCreate.
     */
    ImageView headerImage;
    DGAutoFitTextView titleView;
    DGAutoFitTextView descriptionView;
    DGButton confirmButton;
    RelativeLayout backgroundLayout;
    LinearLayout bottomLayout;

    @Override
    public void initViews() {


        headerImage = findViewById(R.id.imageViewHeader);
        titleView = findViewById(R.id.textViewTitle);
        descriptionView = findViewById(R.id.textViewDescription);
        confirmButton = findViewById(R.id.buttonConfirm);
        backgroundLayout = findViewById(R.id.backgroundDialog);
        bottomLayout = findViewById(R.id.linearLayoutBottom);

        headerImage.setImageResource(headerImageRes);


        // Each theme color value is passed through GateHelper.getStoredInt, and its result is what
        // gets applied.
        DGTheme theme=SessionManager.getInstance().getTheme(context);
        final int popUpTopColor  = theme.getPopUpTopColor();
        // SRC_ATOP paints the color only where the drawable is already opaque, so the background
        // keeps its own shape while taking the theme color.
        backgroundLayout.getBackground().setColorFilter(GateHelper.getStoredInt(getContext(),popUpTopColor), PorterDuff.Mode.SRC_ATOP);
        headerImage.getBackground().setColorFilter(GateHelper.getStoredInt(getContext(), popUpTopColor), PorterDuff.Mode.SRC_ATOP);

        int titleLabelColor=theme.getPopupTitleLabelColor();
        titleView.setTextColor(GateHelper.getStoredInt(getContext(), titleLabelColor));

        int descriptionColor=theme.getPopupDescriptionTextColor();
        descriptionView.setTextColor(GateHelper.getStoredInt(getContext(), descriptionColor));

        bottomLayout.setBackgroundColor(GateHelper.getStoredInt(getContext(), theme.getPopUpBottomColor()));
        // Null or empty text leaves what the layout defines; for example, an unset buttonText
        // keeps the button's default label.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            confirmButton.setText(buttonText);
        }
        // With no caller listener the button just dismisses; a caller's listener replaces this
        // entirely and must dismiss the dialog itself if it should close.
        if (confirmListener==null){
            confirmListener=new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageDialog.this.dismiss();
                }
            };
        }
        confirmButton.setOnClickListener(confirmListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_layout_dialog_onebutton;
    }

    public void setHeaderImage(int headerImageRes) {
        this.headerImageRes = headerImageRes;
    }

    public void setLayoutStyle(int layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }



    public void setDescription(String description) {
        this.description = description;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    @Override
    public void applyTheme(ThemeStyler themeStyler) {
        // Runs after initViews because of the order in BaseDialog.onCreate, so confirmButton is
        // already found.
        themeStyler.stylePositiveButton(confirmButton);
    }

    public void setTitle(String title) {
        this.title = title;
    }




    public MessageDialog(Context context) {
        super(context);
    }


    /**
     * Collects dialog values; each subclass's build creates the concrete dialog and hands it to
     * applyTo. The setters return MessageDialogBuilder, so subclass-only setters must come first
     * in a chain.
     */
    public abstract static class MessageDialogBuilder{
        protected Context context;
        protected int layoutStyle;
        protected int headerImageRes;
        protected String title;
        protected String description;
        protected String buttonText;
        protected View.OnClickListener confirmListener;

        /**
         * Copies every value onto the dialog, so unset fields arrive as null or 0, and rejects a
         * builder whose context was never set.
         */
        public BaseDialog applyTo(MessageDialog dialog) {
            if (context == null) {
                throw new IllegalArgumentException("Context cant be null!");
            }
            dialog.setTitle(title);
            dialog.setDescription(description);
            dialog.setButtonText(buttonText);
            dialog.setHeaderImage(headerImageRes);
            dialog.setLayoutStyle(layoutStyle);
            dialog.setConfirmListener(confirmListener);
            return dialog;
        }

        public abstract BaseDialog build();

        public MessageDialogBuilder setHeaderImage(int headerImageRes) {
            this.headerImageRes = headerImageRes;
            return this;
        }

        public MessageDialogBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public MessageDialogBuilder setConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public MessageDialogBuilder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }
    }
}
