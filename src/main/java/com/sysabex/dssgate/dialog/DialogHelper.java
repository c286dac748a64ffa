/*
 * Static shortcuts that build, show and return a themed one- or two-button dialog. The error and
 * info variants take the header image from the session theme for the given context and then
 * delegate. The shown dialog is returned so callers can dismiss it later, or null when context is
 * null and nothing was shown.
 */
package com.sysabex.dssgate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.sysabex.dssgate.SessionManager;

public class DialogHelper {
    private static Dialog showOneButtonDialog(Context context, int headerImageRes, String title, String description, String buttonText, View.OnClickListener confirmListener) {
        if (context != null) {
            // show() triggers onCreate and so initViews, after build has put all builder values on
            // the dialog.
            Dialog dialog = new OneButtonDialog.OneButtonDialogBuilder().setContext(context).setTitle(title).setDescription(description).setHeaderImage(headerImageRes).setButtonText(buttonText).setConfirmListener(confirmListener).build();
            dialog.show();
            return dialog;
        }
        return null;
    }

    public static Dialog showTwoButtonDialog(Context context, int headerImageRes, String title, String description, String buttonText, View.OnClickListener confirmListener, String cancelText,  View.OnClickListener cancelListener) {
        if (context != null) {
            // The cancel setters come first because the inherited setters return the base builder
            // type, which lacks them.
            Dialog dialog = new TwoButtonDialog.TwoButtonDialogBuilder().setCancelText(cancelText).setCancelListener(cancelListener).setContext(context).setTitle(title).setDescription(description).setHeaderImage(headerImageRes).setButtonText(buttonText).setConfirmListener(confirmListener).build();
            dialog.show();
            return dialog;
        }
        SessionManager.getInstance();
        return null;
    }

    public static Dialog showErrorDialog(Context context, String title, String description, String buttonText, View.OnClickListener confirmListener) {
        // Error dialogs use the theme's error image; the info variants below use
        // getInfoPopupImage.
        return showOneButtonDialog(context, SessionManager.getInstance().getTheme(context).getErrorPopupImage(), title, description, buttonText, confirmListener);
    }

    public static Dialog showInfoTwoButtonDialog(Context context, String title, String description, String buttonText, View.OnClickListener confirmListener, String cancelText,  View.OnClickListener cancelListener) {
        return showTwoButtonDialog(context, SessionManager.getInstance().getTheme(context).getInfoPopupImage(), title, description, buttonText, confirmListener, cancelText, cancelListener);
    }

    public static Dialog showInfoDialog(Context context, String title, String description, String buttonText, View.OnClickListener confirmListener) {
        return showOneButtonDialog(context, SessionManager.getInstance().getTheme(context).getInfoPopupImage(), title, description, buttonText, confirmListener);
    }
}
