/*
 * Receives the outcome of the fingerprint dialog that KeystoreModule.authenticate opens, and
 * reports it to the JavaScript side through two React Native callbacks. A cancel clears
 * KeystoreModule's static inProgress flag and sends the error callback a message with code 106. A
 * successful scan takes the Cipher unlocked by the fingerprint and then either saves a new
 * password or reads the stored one through PasswordStore, depending on whether a password came
 * with the result.
 */
package com.fenvenex.m2iEuropenew;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;

import com.facebook.react.bridge.Callback;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;

public class FingerprintAuthCallback implements FingerprintDialog.FingerprintCallback {
    private Callback cancelCallback;
    private Callback successCallback;
    private Activity activity;
    private PasswordStore passwordStore;

    public FingerprintAuthCallback(
            Callback cancelCallback,
            Callback successCallback,
            Activity activity)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {

        this.cancelCallback = cancelCallback;
        this.successCallback = successCallback;
        this.activity = activity;
        this.passwordStore = new PasswordStore(activity);
    }

    @Override public void onCancel() {
        KeystoreModule.inProgress = false;
        this.cancelCallback.invoke("cancelled", 106);

    }

    @Override
    public void onAuthenticated(FingerprintManager.AuthenticationResult result,String pwdFromFPStore) {
        KeystoreModule.inProgress = false;
        FingerprintManager.CryptoObject cryptoObject = result.getCryptoObject();
        Cipher cipher = cryptoObject.getCipher();

        // A null password means retrieval mode: the success callback goes to
        // PasswordStore.getPassword together with the unlocked cipher, rather than being invoked
        // here.
        if (pwdFromFPStore == null) {
            this.passwordStore.getPassword(this.successCallback,cipher);
        } else {
            this.passwordStore.savePassword("",pwdFromFPStore,true,cipher);
            this.successCallback.invoke("Successfully authenticated.");
        }

    }

}
