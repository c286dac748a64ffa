/*
 * Holds the drawable and colour resource ids that style the login screens, and carries them
 * between components as a Parcelable. Builder starts from bundled resource defaults and lets
 * callers override each one. build() then copies the values into a DGTheme that exposes no
 * setters. Three popup values fall back to the matching main-screen values when they are left at
 * 0. writeToParcel and the Parcel constructor move the same 24 ints in the same order, which is
 * what lets CREATOR rebuild a theme with identical values.
 */
package com.sysabex.dssgate;

import android.os.Parcel;
import android.os.Parcelable;

public class DGTheme implements Parcelable {
    /**
     * Every field is an int resource id rather than a resolved colour or image, and only the two
     * constructors assign them.
     */
    private int backButtonIcon;
    private int errorPopupImage;
    private int infoPopupImage;
    private int checkBoxActiveIcon;
    private int checkBoxPassiveIcon;
    private int crossButtonIcon;
    private int backgroundColor;
    private int titleLabelColor;
    private int descriptionTextColor;
    private int textFieldSeperatorColor;
    private int positiveButtonBackgroundColor;
    private int negativeButtonBackgroundColor;
    private int positiveButtonTextColor;
    private int negativeButtonTextColor;
    private int roundedFillButtonTextColor;
    private int roundedFillButtonBackgroundColor;
    private int roundedTransparentButtonTextColor;
    private int roundedTransparentButtonBorderColor;
    /**
     * These three popup values may hold copies of backgroundColor, titleLabelColor and
     * descriptionTextColor, placed there by the zero fallback in the Builder constructor.
     */
    private int popUpTopColor;
    private int popUpBottomColor;
    private int popupTitleLabelColor;
    private int popupDescriptionTextColor;
    private int registerIcon;
    private int regionSelectIcon;

    /**
     * Android looks up this static CREATOR field when unparcelling; createFromParcel and newArray
     * delegate to the typed helpers fromParcel and newArrayOf.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public DGTheme fromParcel(Parcel in) {
            // Reads through the Parcel constructor, so the parcel must hold exactly the sequence
            // that writeToParcel wrote.
            return new DGTheme(in);
        }

        public DGTheme[] newArrayOf(int size) {
            // Returns an array of nulls of the requested size, which is what
            // Parcelable.Creator.newArray is expected to produce.
            return new DGTheme[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly, because a field added, removed or moved in
     * only one of the two shifts every later value; for example, swapping the first two reads
     * would give backButtonIcon the error popup image id.
     */
    public DGTheme(Parcel in) {
        backButtonIcon = in.readInt();
        errorPopupImage = in.readInt();
        infoPopupImage = in.readInt();
        checkBoxActiveIcon = in.readInt();
        checkBoxPassiveIcon = in.readInt();
        crossButtonIcon = in.readInt();
        backgroundColor = in.readInt();
        titleLabelColor = in.readInt();
        descriptionTextColor = in.readInt();
        textFieldSeperatorColor = in.readInt();
        positiveButtonBackgroundColor = in.readInt();
        negativeButtonBackgroundColor = in.readInt();
        positiveButtonTextColor = in.readInt();
        negativeButtonTextColor = in.readInt();
        roundedFillButtonTextColor = in.readInt();
        roundedFillButtonBackgroundColor = in.readInt();
        roundedTransparentButtonTextColor = in.readInt();
        roundedTransparentButtonBorderColor = in.readInt();
        popUpTopColor = in.readInt();
        popUpBottomColor = in.readInt();
        popupTitleLabelColor = in.readInt();
        popupDescriptionTextColor = in.readInt();
        registerIcon = in.readInt();
        regionSelectIcon = in.readInt();
    }

    private DGTheme(Builder builder) {
        // Copies every builder value as it is, except the three popup values handled at the end,
        // which may be derived from other fields.
        this.backgroundColor = builder.backgroundColor;
        this.titleLabelColor = builder.titleLabelColor;
        this.descriptionTextColor = builder.descriptionTextColor;
        this.textFieldSeperatorColor = builder.textFieldSeperatorColor;
        this.positiveButtonBackgroundColor = builder.positiveButtonBackgroundColor;
        this.positiveButtonTextColor = builder.positiveButtonTextColor;
        this.negativeButtonBackgroundColor = builder.negativeButtonBackgroundColor;
        this.negativeButtonTextColor = builder.negativeButtonTextColor;
        this.backButtonIcon = builder.backButtonIcon;
        this.checkBoxActiveIcon = builder.checkBoxActiveIcon;
        this.checkBoxPassiveIcon = builder.checkBoxPassiveIcon;
        this.crossButtonIcon = builder.crossButtonIcon;
        this.errorPopupImage = builder.errorPopupImage;
        this.infoPopupImage = builder.infoPopupImage;
        this.regionSelectIcon = builder.regionSelectIcon;
        this.registerIcon = builder.registerIcon;
        this.roundedFillButtonTextColor = builder.roundedFillButtonTextColor;
        this.roundedFillButtonBackgroundColor = builder.roundedFillButtonBackgroundColor;
        this.roundedTransparentButtonTextColor = builder.roundedTransparentButtonTextColor;
        this.roundedTransparentButtonBorderColor = builder.roundedTransparentButtonBorderColor;
        // Zero in the builder means unset. popUpTopColor defaults to 0, so with backgroundColor
        // set to some id C and popUpTopColor never set, the theme's popUpTopColor becomes C; an
        // explicit setPopUpTopColor(0) has the same effect.
        this.popUpTopColor = builder.popUpTopColor != 0 ? builder.popUpTopColor : builder.backgroundColor;
        // popUpBottomColor has no fallback, since it already defaults to a white colour resource
        // in the Builder.
        this.popUpBottomColor = builder.popUpBottomColor;
        // The title and description popup colours follow the same zero rule, falling back to
        // titleLabelColor and descriptionTextColor respectively.
        this.popupTitleLabelColor = builder.popupTitleLabelColor != 0 ? builder.popupTitleLabelColor : builder.titleLabelColor;
        this.popupDescriptionTextColor = builder.popupDescriptionTextColor != 0 ? builder.popupDescriptionTextColor : builder.descriptionTextColor;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no special objects such as file descriptors, which
        // fits because only ints are written.
        return 0;
    }

    public int getBackButtonIcon() {
        // The getters return the stored resource ids as they are, with no lookup against
        // Resources.
        return backButtonIcon;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getCheckBoxActiveIcon() {
        return checkBoxActiveIcon;
    }

    public int getCheckBoxPassiveIcon() {
        return checkBoxPassiveIcon;
    }

    public int getCrossButtonIcon() {
        return crossButtonIcon;
    }

    public int getDescriptionTextColor() {
        return descriptionTextColor;
    }

    public int getErrorPopupImage() {
        return errorPopupImage;
    }

    public int getInfoPopupImage() {
        return infoPopupImage;
    }

    public int getNegativeButtonBackgroundColor() {
        return negativeButtonBackgroundColor;
    }

    public int getNegativeButtonTextColor() {
        return negativeButtonTextColor;
    }

    public int getPopUpBottomColor() {
        return popUpBottomColor;
    }

    public int getPopUpTopColor() {
        // After build(), this is 0 only if both popUpTopColor and backgroundColor were 0 in the
        // builder.
        return popUpTopColor;
    }

    public int getPopupDescriptionTextColor() {
        // After build(), this is 0 only if both popup and main description colours were 0 in the
        // builder; the title getter below follows the same rule with titleLabelColor.
        return popupDescriptionTextColor;
    }

    public int getPopupTitleLabelColor() {
        return popupTitleLabelColor;
    }

    public int getPositiveButtonBackgroundColor() {
        return positiveButtonBackgroundColor;
    }

    public int getPositiveButtonTextColor() {
        return positiveButtonTextColor;
    }

    public int getRegionSelectIcon() {
        return regionSelectIcon;
    }

    public int getRegisterIcon() {
        return registerIcon;
    }

    public int getRoundedFillButtonBackgroundColor() {
        return roundedFillButtonBackgroundColor;
    }

    public int getRoundedFillButtonTextColor() {
        return roundedFillButtonTextColor;
    }

    public int getRoundedTransparentButtonBorderColor() {
        return roundedTransparentButtonBorderColor;
    }

    public int getRoundedTransparentButtonTextColor() {
        return roundedTransparentButtonTextColor;
    }

    public int getTextFieldSeperatorColor() {
        return textFieldSeperatorColor;
    }

    public int getTitleLabelColor() {
        return titleLabelColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format that DGTheme(Parcel) reads back, so both lists must change
        // together; flags goes unused because no field is itself Parcelable.
        dest.writeInt(backButtonIcon);
        dest.writeInt(errorPopupImage);
        dest.writeInt(infoPopupImage);
        dest.writeInt(checkBoxActiveIcon);
        dest.writeInt(checkBoxPassiveIcon);
        dest.writeInt(crossButtonIcon);
        dest.writeInt(backgroundColor);
        dest.writeInt(titleLabelColor);
        dest.writeInt(descriptionTextColor);
        dest.writeInt(textFieldSeperatorColor);
        dest.writeInt(positiveButtonBackgroundColor);
        dest.writeInt(negativeButtonBackgroundColor);
        dest.writeInt(positiveButtonTextColor);
        dest.writeInt(negativeButtonTextColor);
        dest.writeInt(roundedFillButtonTextColor);
        dest.writeInt(roundedFillButtonBackgroundColor);
        dest.writeInt(roundedTransparentButtonTextColor);
        dest.writeInt(roundedTransparentButtonBorderColor);
        dest.writeInt(popUpTopColor);
        dest.writeInt(popUpBottomColor);
        dest.writeInt(popupTitleLabelColor);
        dest.writeInt(popupDescriptionTextColor);
        dest.writeInt(registerIcon);
        dest.writeInt(regionSelectIcon);
    }

    /**
     * A fluent builder in which each setter stores one value and returns this, so calls chain and
     * the last call for a field wins.
     */
    public static class Builder {

        /**
         * The default drawables point at resources in this library's own R class, so a theme built
         * without setters still resolves to real images.
         */
        private int backButtonIcon = R.drawable.dg_icon_ustbar_back;

        private int errorPopupImage = R.drawable.dg_icon_dialog_emocan;

        private int infoPopupImage = R.drawable.dg_icon_dialog_emocan_info;

        private int checkBoxActiveIcon = R.drawable.dg_checkbox_active;

        private int checkBoxPassiveIcon = R.drawable.dg_checkbox_normal;

        private int crossButtonIcon = R.drawable.dg_icon_ustbar_close;

        private int regionSelectIcon = R.drawable.dg_icon_toggleon;

        private int registerIcon = R.drawable.dg_icon_register;

        /**
         * The colour defaults are colour resource ids, not ARGB values, and the setters expect the
         * same kind of id.
         */
        private int backgroundColor = R.color.dg_c_1ca1e4;

        private int titleLabelColor = R.color.dg_c_white;

        private int descriptionTextColor = R.color.dg_c_white_60;

        private int textFieldSeperatorColor = R.color.dg_c_white_30;

        private int positiveButtonBackgroundColor = R.color.dg_c_0f042c;

        private int positiveButtonTextColor = R.color.dg_c_white;

        private int negativeButtonBackgroundColor = R.color.dg_c_e6e6e8;

        private int negativeButtonTextColor = R.color.dg_c_131631;

        private int roundedFillButtonTextColor = R.color.dg_c_0f0729;

        private int roundedFillButtonBackgroundColor = R.color.dg_c_fedf32;

        private int roundedTransparentButtonTextColor = R.color.dg_c_white;

        private int roundedTransparentButtonBorderColor = R.color.dg_c_white;

        private int popUpBottomColor = R.color.dg_c_white;

        /**
         * These three popup fields start at 0 and stay 0 unless set, which the DGTheme constructor
         * reads as a signal to use the matching main colour.
         */
        private int popUpTopColor;

        private int popupTitleLabelColor;

        private int popupDescriptionTextColor;

        public DGTheme build() {
            // Each call creates a new DGTheme from the current values, so one builder can produce
            // several themes, and later setter calls leave earlier themes unchanged.
            return new DGTheme(this);
        }

        /**
         * This method set Drawable resource to back button icon at upperbar
         */
        public Builder setBackButtonIcon(int backButtonIcon) {
            // The setters accept any int, including 0, and store it without validation.
            this.backButtonIcon = backButtonIcon;
            return this;
        }

        /**
         * This method set Color resource to view background
         */
        public Builder setBackgroundColor(int backgroundColor) {
            // Also feeds the built theme's popUpTopColor whenever no non-zero popup top colour was
            // set.
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * This method set Drawable resource to active checkbox image
         */
        public Builder setCheckBoxActiveIcon(int checkBoxActiveIcon) {
            this.checkBoxActiveIcon = checkBoxActiveIcon;
            return this;
        }

        /**
         * This method set Drawable resource to passive checkbox image
         */
        public Builder setCheckBoxPassiveIcon(int checkBoxPassiveIcon) {
            this.checkBoxPassiveIcon = checkBoxPassiveIcon;
            return this;
        }

        /**
         * This method set Drawable resource to cross button icon at upperbar
         */
        public Builder setCrossButtonIcon(int crossButtonIcon) {
            this.crossButtonIcon = crossButtonIcon;
            return this;
        }

        /**
         * This method set Color resource to description  text
         */
        public Builder setDescriptionTextColor(int descriptionTextColor) {
            // Also becomes the popup description colour when setPopupDescriptionTextColor was not
            // called or was given 0.
            this.descriptionTextColor = descriptionTextColor;
            return this;
        }

        /**
         * This method set Drawable resource to error popup image
         */
        public Builder setErrorPopupImage(int errorPopupImage) {
            this.errorPopupImage = errorPopupImage;
            return this;
        }

        /**
         * This method set Drawable resource to info popup image
         */
        public Builder setInfoPopupImage(int infoPopupImage) {
            this.infoPopupImage = infoPopupImage;
            return this;
        }

        /**
         * This method set Color resource to negative button background
         */
        public Builder setNegativeButtonBackgroundColor(int negativeButtonBackgroundColor) {
            this.negativeButtonBackgroundColor = negativeButtonBackgroundColor;
            return this;
        }

        /**
         * This method set Color resource to negative button text
         */
        public Builder setNegativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        /**
         * This method set Color resource to popup view bottomColor attribute
         */
        public Builder setPopUpBottomColor(int popUpBottomColor) {
            // Unlike the other popup colours, a 0 here is kept as 0, with no fallback.
            this.popUpBottomColor = popUpBottomColor;
            return this;
        }

        /**
         * This method set Color resource to popup view topColor attribute
         */
        public Builder setPopUpTopColor(int popUpTopColor) {
            // Passing 0 clears any earlier value and reverts to backgroundColor when build() runs.
            this.popUpTopColor = popUpTopColor;
            return this;
        }

        /**
         * This method set Color resource to description  text at popups
         */
        public Builder setPopupDescriptionTextColor(int popupDescriptionTextColor) {
            // Passing 0 reverts to descriptionTextColor when build() runs.
            this.popupDescriptionTextColor = popupDescriptionTextColor;
            return this;
        }

        /**
         * This method set Color resource to title label at popups
         */
        public Builder setPopupTitleLabelColor(int popupTitleLabelColor) {
            // Passing 0 reverts to titleLabelColor when build() runs.
            this.popupTitleLabelColor = popupTitleLabelColor;
            return this;
        }

        /**
         * This method set Color resource to positive button background
         */
        public Builder setPositiveButtonBackgroundColor(int positiveButtonBackgroundColor) {
            // No positive or negative button value has a fallback, so each keeps its builder
            // default unless overridden.
            this.positiveButtonBackgroundColor = positiveButtonBackgroundColor;
            return this;
        }

        /**
         * This method set Color resource to positive button text
         */
        public Builder setPositiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        /**
         * This method set Drawable resource to region select toggle
         */
        public Builder setRegionSelectIcon(int regionSelectIcon) {
            this.regionSelectIcon = regionSelectIcon;
            return this;
        }

        /**
         * This method set Drawable resource to register title icon
         */
        public Builder setRegisterIcon(int registerIcon) {
            this.registerIcon = registerIcon;
            return this;
        }

        /**
         * This method set Color resource to rounded filled button background color
         */
        public Builder setRoundedFillButtonBackgroundColor(int roundedFillButtonBackgroundColor) {
            this.roundedFillButtonBackgroundColor = roundedFillButtonBackgroundColor;
            return this;
        }

        /**
         * This method set Color resource to rounded filled button text color
         */
        public Builder setRoundedFillButtonTextColor(int roundedFillButtonTextColor) {
            this.roundedFillButtonTextColor = roundedFillButtonTextColor;
            return this;
        }

        /**
         * This method set Color resource to rounded transparent button border color
         */
        public Builder setRoundedTransparentButtonBorderColor(int roundedTransparentButtonBorderColor) {
            this.roundedTransparentButtonBorderColor = roundedTransparentButtonBorderColor;
            return this;
        }

        /**
         * This method set Color resource to rounded transparent button text color
         */
        public Builder setRoundedTransparentButtonTextColor(int roundedTransparentButtonTextColor) {
            this.roundedTransparentButtonTextColor = roundedTransparentButtonTextColor;
            return this;
        }

        /**
         * This method set Color resource to text field separator color
         */
        public Builder setTextFieldSeperatorColor(int textFieldSeperatorColor) {
            // Stored as given, and no other theme value is derived from it.
            this.textFieldSeperatorColor = textFieldSeperatorColor;
            return this;
        }

        /**
         * This method set Color resource to title label
         */
        public Builder setTitleLabelColor(int titleLabelColor) {
            // Also used as the popup title colour when setPopupTitleLabelColor is unset or 0.
            this.titleLabelColor = titleLabelColor;
            return this;
        }


    }
}
