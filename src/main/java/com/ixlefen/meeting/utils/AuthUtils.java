/*
 * Builds the auth header value from the package name and device id through CommonUtils.md5. It
 * also turns the sign-in password into a string for the preferences and back. Both password
 * methods go through passwordKey, which creates the AES key in the Android Keystore on first use
 * and reuses it under the same alias afterwards. Saved text therefore reads back only while that
 * key exists. On the caught security, I/O and decoding errors both return "" instead of throwing.
 */
package com.ixlefen.meeting.utils;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The App-X-Auth header that every API request carries: MD5 of the package name and the device id.
 * Also the saved sign-in's password, which is kept encrypted under a key that the Android Keystore
 * holds, never in plain text.
 */
public class AuthUtils {
    /**
     * The Keystore alias; if it changes, a new key is made and passwords saved earlier can no
     * longer be read.
     */
    private static final String PASSWORD_KEY = "login_password";

    public static String getAuthToken(Context context) {
        // When Android gives no device id, the token depends on the package name alone, with the
        // ':' still in place.
        return CommonUtils.md5(context.getPackageName() + ":" + CommonUtils.getDeviceId(context));
    }

    /**
     * The password as the preferences keep it: Base64 of the IV and of the AES/GCM cipher text,
     * joined by ':'. Before Android 6 the Keystore holds no AES key, so nothing is kept ("").
     */
    public static String encryptPassword(String password) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return "";
        try {
            // The Keystore cipher picks a fresh random IV at init, so the IV is read back with
            // getIV and stored beside the cipher text.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            // NO_WRAP keeps line breaks out of the saved string, and ':' is not a Base64
            // character, so split(":") in decryptPassword gets back exactly these two parts.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The password that encryptPassword kept, or "" when none is kept or it can't be read back. */
    public static String decryptPassword(String saved) {
        // Text without exactly one ':' splits into a number of parts other than 2 and returns ""
        // before the Keystore is touched.
        String[] parts = saved.split(":");
        if (parts.length != 2 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length must match the one used when encrypting. Altered text or a
            // different key makes doFinal throw, which is caught below.
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static SecretKey passwordKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // load(null) must be called before any lookup, even though the Android Keystore takes no
        // input stream.
        keyStore.load(null);
        if (keyStore.containsAlias(PASSWORD_KEY))
            return (SecretKey) keyStore.getKey(PASSWORD_KEY, null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is bound to GCM without padding, the only mode and padding the two cipher calls
        // use; the Keystore refuses the key for any other transformation.
        generator.init(new KeyGenParameterSpec.Builder(PASSWORD_KEY, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
