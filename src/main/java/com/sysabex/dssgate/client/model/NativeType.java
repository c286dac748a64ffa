/*
 * Client platform kinds, with a parser that never throws and tests for the platform type.
 */
package com.sysabex.dssgate.client.model;

public enum NativeType {
    IOS, ANDROID, IOS_WIDGET, ANDROID_WIDGET, WEB, UNDEFINED;

    /**
     * Catching every exception turns null, unknown or wrongly cased text into UNDEFINED. For
     * example, "android" or null both give UNDEFINED, while "ANDROID" gives ANDROID.
     */
    public static NativeType valueOfNativeType(String nativeTypeText) {
        try {
            return NativeType.valueOf(nativeTypeText);
        } catch (Exception e) {
            return NativeType.UNDEFINED;
        }
    }

    public boolean isAndroid() {
        return equals(ANDROID);
    }

    public boolean isIOS() {
        return equals(IOS);
    }

    /**
     * The widget values make isAndroid and isIOS false, so a caller checking for a platform must
     * also check isWidget.
     */
    public boolean isWidget() {
        return equals(ANDROID_WIDGET) || equals(IOS_WIDGET);
    }
}
