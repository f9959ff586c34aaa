/*
 * Saves and reads one encrypted password in the private "m2i_pref" shared preferences file, under
 * the key "password". Callers pass a cipher that is already initialised in the right mode.
 * savePassword hands an encrypt cipher to KeystoreEncryptor and writes the IV-plus-ciphertext
 * string it returns. getPassword hands a decrypt cipher to KeystoreDecryptor and returns the
 * plaintext to JavaScript through a React Native callback. Encryption and decryption failures are
 * logged and become a null result instead of an exception.
 */
package com.fenvenex.m2iEuropenew;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PasswordStore {
    private static final String TAG = "PasswordStore";
    private KeystoreEncryptor keyEncryptor;
    private KeystoreDecryptor decryptor;
    private Activity activity;

    PasswordStore(Activity activity) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {

        this.activity = activity;
        keyEncryptor = new KeystoreEncryptor();
        decryptor = new KeystoreDecryptor();
    }

    private String decryptPassword(final String encryptedData, Cipher cip) {
        try {
            // The stored string is passed on exactly as read from preferences, together with the
            // caller's cipher.
            return decryptor.decryptData("MYALIASSS", encryptedData, cip);
        } catch (UnrecoverableEntryException | NoSuchAlgorithmException | KeyStoreException | NoSuchPaddingException | NoSuchProviderException | IOException | InvalidKeyException e) {
            Log.e(TAG, "decryptData() called with: " + e.getMessage(), e);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            Log.e(TAG, "decryptData() called with: " + e.getMessage(), e);
        }
        // Both catch blocks only log, so any decryption failure reaches JavaScript as a null
        // password.
        return null;
    }


    /**
     * Returns null on any failure, and savePassword then keeps the stored value.
     */
    private String encryptPassword(final String textToEncrypt, boolean userAuth, Cipher cip) {
        try {
            return keyEncryptor.encryptText(textToEncrypt, userAuth, cip);
        } catch (UnrecoverableEntryException | NoSuchAlgorithmException | NoSuchProviderException | KeyStoreException | IOException | NoSuchPaddingException | InvalidKeyException e) {
            Log.e(TAG, "onClick() called with: " + e.getMessage(), e);
        } catch (InvalidAlgorithmParameterException | SignatureException | IllegalBlockSizeException | BadPaddingException e) {
            Log.e(TAG, "onClick() called with: " + e.getMessage(), e);
        }
        return null;
    }

    public void getPassword(Callback cb, Cipher cip) {
        // This uses the same file and key as savePassword, so it reads what the last successful
        // save wrote.
        SharedPreferences sharedPref = activity.getSharedPreferences("m2i_pref", Context.MODE_PRIVATE);
        // A missing entry comes back as the empty default.
        String encryptedPassword = sharedPref.getString("password", "");
        WritableMap resultData = Arguments.createMap();
        if (encryptedPassword == "") {
            // With nothing stored, JavaScript receives a map whose password is null, the same
            // shape it gets when decryption fails.
            resultData.putString("password", null);
        } else {
            resultData.putString("password", decryptPassword(encryptedPassword, cip));
        }
        // The callback is invoked once per call, with a map holding the single "password" key.
        cb.invoke(resultData);
    }

    public void savePassword(String alias, String password, boolean userAuth, Cipher cip) {

        SharedPreferences sharedPref = activity.getSharedPreferences("m2i_pref", Context.MODE_PRIVATE);
        Log.d("hsjks", "coming here" + userAuth);
        SharedPreferences.Editor editor = sharedPref.edit();
        String encrypted = encryptPassword(password, userAuth, cip);
        if (encrypted == null) {
            return;
        }
        editor.putString("password", encrypted);
        Log.d("hsjks", "coming here" + editor);
        // commit writes synchronously and returns only after the preferences file is updated,
        // unlike apply.
        editor.commit();
    }
}
