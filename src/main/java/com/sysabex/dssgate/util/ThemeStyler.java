/*
 * Applies colors and drawables from the session's current DGTheme to views, and reads the theme
 * from SessionManager on each styling call instead of caching it. Theme getters supply resource
 * ids that are turned into color values through the held context; positive and negative button
 * backgrounds instead use GateHelper.getStoredInt. The Fragment constructor takes the context from
 * getContext, which is null while the fragment is not attached, and every styling call needs that
 * context. Checkbox icons become a checked or unchecked state list, and text input label colors
 * are set by writing private TextInputLayout fields through reflection.
 */
package com.sysabex.dssgate.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.sysabex.dssgate.DGTheme;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.SessionManager;

import java.lang.reflect.Field;

public class ThemeStyler {

    private Context context;

    public ThemeStyler(Context context) {
        this.context = context;
    }

    public ThemeStyler(Fragment fragment) {
        this.context = fragment.getContext();
    }

    private int getColor(int colorId) {
        // Context.getColor exists from API 23; older versions use the Resources method instead.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    private Drawable getDrawable(int drawableId) {
        return context.getDrawable(drawableId);
    }

    private Drawable createStateDrawable(int selectedId, int unselectedId) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The checked entry comes first because StateListDrawable uses the first match, and the
        // negated attribute matches whenever the box is not checked.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, getDrawable(selectedId));
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, getDrawable(unselectedId));
        return stateListDrawable;
    }

    public void setBackground(View view, int colorId) {
        // setBackgroundColor takes a resolved color value, not a resource id, which is why
        // styleBackground resolves the id first.
        view.setBackgroundColor(colorId);
    }

    public void styleTextInput(TextInputLayout inputLayout) {
        EditText editText = inputLayout.getEditText();
        // The title label color is used for both the default and the focused hint color.
        setTextInputColors(inputLayout, getColor(SessionManager.getInstance().getTheme(context).getTitleLabelColor()));
        if (editText != null) styleEditText(editText);
    }

    public void styleEditText(EditText editText) {
        DGTheme theme = SessionManager.getInstance().getTheme(context);
        editText.setTextColor(getColor(theme.getDescriptionTextColor()));
        ColorStateList.valueOf(getColor(theme.getDescriptionTextColor()));
    }

    public void styleRoundedButton(AppCompatButton button, boolean isUnderline) {
        DGTheme theme = SessionManager.getInstance().getTheme(context);

        // The cast needs dg_bg_rounded to load as a GradientDrawable; any other drawable type
        // throws ClassCastException.
        GradientDrawable background = (GradientDrawable) getDrawable(R.drawable.dg_bg_rounded);
        int bgColor, borderColor, textColor;

        // The underline style keeps a transparent fill and takes its border and text colors from
        // the transparent-button settings; otherwise the fill color is also used for the border,
        // so the stroke does not show.
        if (isUnderline) {
            borderColor = theme.getRoundedTransparentButtonBorderColor();
            bgColor = textColor = theme.getRoundedTransparentButtonTextColor();
            bgColor = android.R.color.transparent;
        } else {
            borderColor = bgColor = theme.getRoundedFillButtonBackgroundColor();
            textColor = theme.getRoundedFillButtonTextColor();
        }

        background.setColor(getColor(bgColor));
        // The stroke width is the dimension resource converted to whole pixels.
        background.setStroke(context.getResources().getDimensionPixelOffset(R.dimen.dg_margin_ultra_tiny), getColor(borderColor));

        button.setBackgroundDrawable(background);
        button.setTextColor(getColor(textColor));
    }

    public void styleTitleText(TextView textView) {
        DGTheme theme = SessionManager.getInstance().getTheme(context);
        textView.setTextColor(getColor(theme.getTitleLabelColor()));
    }

    public void styleDescriptionText(TextView textView) {
        DGTheme theme = SessionManager.getInstance().getTheme(context);
        textView.setTextColor(getColor(theme.getDescriptionTextColor()));
    }

    public void styleBackground(View view) {
        DGTheme theme = SessionManager.getInstance().getTheme(context);
        setBackground(view, ContextCompat.getColor(context, theme.getBackgroundColor()));
    }

    public void stylePositiveButton(Button button) {
        DGTheme theme = SessionManager.getInstance().getTheme(context);
        // SRC_ATOP tints the existing background with the stored color while keeping its shape and
        // transparency.
        button.getBackground().setColorFilter(GateHelper.getStoredInt(context, theme.getPositiveButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
        button.setTextColor(getColor(theme.getPositiveButtonTextColor()));
    }

    public void styleNegativeButton(Button button) {
        DGTheme theme = SessionManager.getInstance().getTheme(context);
        button.getBackground().setColorFilter(GateHelper.getStoredInt(context, theme.getNegativeButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
        button.setTextColor(getColor(theme.getNegativeButtonTextColor()));
    }

    public void styleCheckBox(CheckBox checkBox) {
        DGTheme theme = SessionManager.getInstance().getTheme(context);
        checkBox.setButtonDrawable(createStateDrawable(theme.getCheckBoxActiveIcon(), theme.getCheckBoxPassiveIcon()));
    }

    private static void setTextInputColors(TextInputLayout layout, int color) {
        try {
            // These private field names belong to the material library; if they are missing, the
            // exception is caught and the layout keeps its own colors.
            Field defaultTextColorField = TextInputLayout.class.getDeclaredField("mDefaultTextColor");
            defaultTextColorField.setAccessible(true);
            // With a single entry, the list returns this color in every state.
            defaultTextColorField.set(layout, new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}));

            Field focusedTextColorField = TextInputLayout.class.getDeclaredField("mFocusedTextColor");
            focusedTextColorField.setAccessible(true);
            focusedTextColorField.set(layout, new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
