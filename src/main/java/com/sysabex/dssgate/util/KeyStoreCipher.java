/*
 * Encrypts and decrypts strings with an RSA key pair held in the Android keystore under a fixed
 * alias, using PKCS#1 padding and Base64 text outside. getInstance keeps one shared instance; its
 * constructor loads the keystore and creates the key pair only when the alias is missing, so the
 * same pair is reused on later runs. encrypt uses the public key from the entry's certificate and
 * decrypt uses the private key, and both log and return null on any exception instead of throwing.
 * When the keystore cannot be loaded, keyStore stays null and the next getInstance call builds a
 * new instance.
 */
package com.sysabex.dssgate.util;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

/**
 * RSA encryption/decryption utility class
 */
@SuppressWarnings("deprecation")
public class KeyStoreCipher {

    private static String LOG_TAG = "EncryptionTAG";

    private final String TAG = "EncryptionTAG";

    /**
     * Set to null when initKeyStore fails, which getInstance treats as a reason to rebuild.
     */
    private KeyStore keyStore;

    private String keyAlias = "digital_gate";

    private static KeyStoreCipher instance;

    /**
     * KeyStoreCipher singleton object
     *
     * @param context current context
     * @return returns the singleton object
     */
    public static KeyStoreCipher getInstance(Context context) {
        // The instance is rebuilt when it was never made or its keystore did not load; if
        // construction throws, the earlier value, possibly null, is returned.
        if (null == instance || null == instance.keyStore) {
            try {
                instance = new KeyStoreCipher(context);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error getInstance");
            }
        }
        return instance;
    }

    /**
     * Decrypt given string via chosen algorithm
     *
     * @param encryptedText encrypted text
     * @return decrypted text
     */

    public String decrypt(String encryptedText) {
        String finalDecrypted = null;
        try {

            // getEntry returns null when the alias is absent; the cast accepts null, and
            // getPrivateKey then throws, which is caught below and gives a null result.
            PrivateKey privateKey =
                    ((KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null)).getPrivateKey();
            Cipher outCipher;

            // The transformation must match the one in encrypt; PKCS#1 padding limits each
            // plaintext to the modulus size minus 11 bytes, for example 245 bytes for a 2048-bit
            // key.
            outCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            outCipher.init(Cipher.DECRYPT_MODE, privateKey);

            CipherInputStream cipherInputStream =
                    new CipherInputStream(
                            new ByteArrayInputStream(Base64.decode(encryptedText, Base64.DEFAULT)),
                            outCipher);
            // The stream is read one byte at a time until -1, then copied into an array of exactly
            // that length.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }

            // UTF-8 reverses the getBytes("UTF-8") done in encrypt.
            finalDecrypted = new String(bytes, 0, bytes.length, "UTF-8");

            return finalDecrypted;

        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage() + " occured");
        }

        return finalDecrypted;
    }

    /**
     * Create new keys for encryption operations
     *
     * @param context current context
     */
    private void createNewKeys(Context context) {
        String alias = keyAlias;
        try {

            // The pair is created only when the alias is missing, so an existing key and the
            // ciphertext made with it stay usable.
            if (!keyStore.containsAlias(alias)) {

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate runs from now until one year later.
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context).setAlias(alias)
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator generator = KeyPairGenerator
                        .getInstance("RSA", "AndroidKeyStore");

                generator.initialize(spec);

                // The AndroidKeyStore provider stores the new pair under the alias, so the
                // returned KeyPair is not needed here.
                generator.generateKeyPair();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error createNewKeys");
        }
    }

    /**
     * Encrypt text via asymmetric algorithm
     *
     * @param initialText initial text to encrpyt
     * @return returns the encrypted text
     */
    public String encrypt(String initialText) {
        String encrpyted = null;

        try {

            KeyStore.PrivateKeyEntry privateKeyEntry =
                    (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null);

            PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

            // This check runs after the key lookup, so a missing key fails first; a null text
            // throws, is caught below and gives null.
            if (initialText.isEmpty()) {
                Log.e(TAG, "initialText empty");
                return null;
            }

            Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream =
                    new CipherOutputStream(
                            outputStream, inputCipher);
            cipherOutputStream.write(initialText.getBytes("UTF-8"));
            // close finishes the cipher and writes the final encrypted block; without it the
            // output would stay empty.
            cipherOutputStream.close();

            byte[] vals = outputStream.toByteArray();
            // Base64.DEFAULT inserts line breaks, and Base64.decode in decrypt accepts them.
            encrpyted = Base64.encodeToString(vals, Base64.DEFAULT);

            return encrpyted;

        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage() + " occured");
        }
        return encrpyted;
    }

    /**
     * Initialize KeyStore object
     */
    private void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            // The AndroidKeyStore must be loaded with a null parameter before entries can be read.
            keyStore.load(null);
        } catch (Exception e) {
            keyStore = null;
            Log.e(TAG, "Error initKeystore");
        }
    }


    /**
     * private constructor to generate the encryption keys
     */
    private KeyStoreCipher(Context context) {
        // The keystore must load before key creation; if it did not, containsAlias throws on the
        // null keyStore and createNewKeys logs the error.
        initKeyStore();
        createNewKeys(context);
    }

}
