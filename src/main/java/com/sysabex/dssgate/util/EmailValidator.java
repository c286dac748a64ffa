/*
 * Reports whether a character sequence is non-empty and matches Android's EMAIL_ADDRESS pattern.
 */
package com.sysabex.dssgate.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    public static boolean isEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
