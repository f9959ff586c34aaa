/*
 * Wraps one FingerprintManager authentication request and passes its outcome to a
 * FingerprintCallback. startAuthentication opens a new CancellationSignal and remembers the text
 * to hand back, and the system then calls onAuthenticationSucceeded, onAuthenticationFailed or
 * onAuthenticationError on this object. The cancelled flag is set by stopAuthentication and after
 * a success. It stops the error that cancelling itself produces from reaching the callback.
 */
package com.fenvenex.m2iEuropenew;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback{
    private final FingerprintManager fingerprintManager;
    /**
     * Set true before the signal is cancelled so that onAuthenticationError drops the resulting
     * cancel error; each start resets it to false.
     */
    private boolean cancelled;
    private String inputText;
    private CancellationSignal cancellationSignal;
    private final FingerprintCallback callback;


    public FingerprintAuthHandler(final Context context, final FingerprintCallback callback) {
        this.fingerprintManager = context.getSystemService(FingerprintManager.class);
        this.callback = callback;
    }

    private void cancelAuthentication() {
        cancelled = true;

        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public void stopAuthentication() {
        cancelAuthentication();
    }

    public void startAuthentication(final FingerprintManager.CryptoObject cryptoObject, final String inputText) {
        try {
            cancellationSignal = new CancellationSignal();
            this.cancelled = false;
            // Kept so that onSuccess can return the same text once a fingerprint matches.
            this.inputText = inputText;

            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */,
                    this, null);
        } catch (Exception e) {
            Log.d("startAuth: ", "" + e);
            // Any failure to start is reported as hardware unavailable, for example a null manager
            // when the fingerprint service is absent.
            callback.onError("" + e, FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE);
        }
    }

    @Override
    public void onAuthenticationError(final int errorCode, final CharSequence errString) {
        if (!cancelled) {
            callback.onError(errString.toString(),errorCode);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that does not match is reported with code 105, and the session is not cancelled
        // here.
        callback.onError("Not recognized. Try again.",105);
    }

    @Override
    public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
        callback.onSuccess(result, inputText);
        // Cancelling after the callback marks the session as finished, so no later error is
        // forwarded.
        cancelAuthentication();
    }

    public interface FingerprintCallback {

        void onSuccess(final FingerprintManager.AuthenticationResult result, final String plainTextData);
        void onError(final String errorMessage,int errorCode);
    }

}
