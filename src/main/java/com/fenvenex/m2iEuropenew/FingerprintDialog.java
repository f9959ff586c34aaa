package com.fenvenex.m2iEuropenew;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;

/**
 * Fingerprint prompt. Authentication runs while the dialog is resumed; a failed read is shown in
 * the dialog, which stays up. Success or the cancel button closes it and tells the callback.
 */
public class FingerprintDialog extends DialogFragment implements FingerprintAuthHandler.FingerprintCallback {
    private FingerprintAuthHandler authHandler;
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintCallback callback;
    private String password;
    private String subtitle;
    private String title;
    private String cancelText;
    private TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Back and outside touches would close the dialog without telling the callback.
        setCancelable(false);
        authHandler = new FingerprintAuthHandler(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        if (title != null) {
            ((TextView) view.findViewById(R.id.fingerprint_title)).setText(title);
        }
        ((TextView) view.findViewById(R.id.fingerprint_subtitle)).setText(subtitle);
        statusText = view.findViewById(R.id.fingerprint_status);
        Button cancelButton = view.findViewById(R.id.fingerprint_cancel);
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(v -> {
            dismiss();
            callback.onCancel();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        authHandler.startAuthentication(cryptoObject, password);
    }

    @Override
    public void onPause() {
        super.onPause();
        authHandler.stopAuthentication();
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Reads the "title" and "cancelText" options; JS may pass no options at all.
     */
    public void setOptions(ReadableMap options) {
        if (options == null) {
            return;
        }
        if (options.hasKey("title")) {
            title = options.getString("title");
        }
        if (options.hasKey("cancelText")) {
            cancelText = options.getString("cancelText");
        }
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void onSuccess(FingerprintManager.AuthenticationResult result, String plainTextData) {
        dismiss();
        callback.onAuthenticated(result, plainTextData);
    }

    /**
     * Shows the message (105 is "Not recognized. Try again.") and keeps the dialog up, so the user
     * can try again or cancel.
     */
    @Override
    public void onError(String errorMessage, int errorCode) {
        statusText.setText(errorMessage);
    }

    public interface FingerprintCallback {
        void onAuthenticated(FingerprintManager.AuthenticationResult result, String password);

        void onCancel();
    }
}
