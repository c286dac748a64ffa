/*
 * Static helpers for a coarse-location permission check and for starting Android Keystore key
 * specs. The builders take an alias and a set of purposes, and the setters fix the key size in
 * bits. Each setter returns the same builder so calls can chain, and the key algorithm is set
 * later by the generator that receives the built spec.
 */
package com.sysabex.fragment.map;

import android.Manifest;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.fragment.app.FragmentActivity;

public abstract class SecurityUtils {

    public static int checkCoarseLocationPermission(FragmentActivity fragment) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the given activity.
        return fragment.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static KeyGenParameterSpec.Builder newRootKeyBuilder() {
        // Purpose flags are combined with bitwise OR, so this one key spec allows all four
        // operations.
        return new KeyGenParameterSpec.Builder(
                "ucs_alias_rootKey",
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT |
                        KeyProperties.PURPOSE_SIGN |
                        KeyProperties.PURPOSE_VERIFY);
    }

    public static KeyGenParameterSpec.Builder withKeySize2048(KeyGenParameterSpec.Builder builder) {
        return builder.setKeySize(2048);
    }

    public static KeyGenParameterSpec.Builder newDecryptBuilder(String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT);
    }

    public static KeyGenParameterSpec.Builder withKeySize3072(KeyGenParameterSpec.Builder builder) {
        return builder.setKeySize(3072);
    }

    public static KeyGenParameterSpec.Builder newSignVerifyBuilder(String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);
    }
}
