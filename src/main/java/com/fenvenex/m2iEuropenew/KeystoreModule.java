/*
 * Exposes fingerprint-protected password storage to React Native as the native module named
 * KeystoreModule. authenticate checks that the device can do fingerprint auth, gets a Cipher for a
 * fixed key-store alias, and opens a FingerprintDialog whose FingerprintAuthCallback completes the
 * work after a scan. The encrypted password lives in the private 'm2i_pref' preferences under
 * 'password', as an IV part, ']', then ciphertext; getIVFromPref reads the first part back to
 * rebuild the decrypting cipher. storePrefData and getPrefData use the activity given by
 * setMainActivity, so MainActivity must register itself before they run.
 */
package com.fenvenex.m2iEuropenew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeystoreModule extends ReactContextBaseJavaModule {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String SAMPLE_ALIAS = "MYALIASSS";
    private static final String FRAGMENT_TAG = "fingerprint_dialog";
    private static final String TAG = KeystoreModule.class.getSimpleName();
    public static final Integer USERNAME = 0;
    private static KeystoreModule ourInstance;
    public static final Integer PASSWORD = 1;
    private final ReactApplicationContext reactContext;
    /**
     * Set to true when authenticate starts, and cleared on each of its early exits and by
     * FingerprintAuthCallback when the dialog finishes; being static lets the callback reach it
     * without a module reference.
     */
    public static boolean  inProgress = false;
    private KeyguardManager keyguardManager;
    private KeystoreEncryptor encryptor;
    private KeystoreDecryptor decryptor;
    private boolean isAppActive;
    private MainActivity mainActivity;
    protected HashMap<String, String> mHashMap = new HashMap<String, String>();
    ArrayList<String> mList = new ArrayList<String>();

    /**
     * The encryptor made here is replaced by a fresh one on every authenticate call.
     */
    public KeystoreModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.encryptor = new KeystoreEncryptor();
        try {
            this.decryptor = new KeystoreDecryptor();
        } catch (CertificateException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Removes the key under the fixed alias, so ciphertext made with it cannot be decrypted again;
     * failures are printed and ignored.
     */
    private void deleteKeyPair() {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            keyStore.deleteEntry(KeystoreModule.SAMPLE_ALIAS);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Any listed failure is logged and null is returned, so storePrefData keeps the stored value.
     */
    private String encryptText(String textToEncrypt,boolean isPasswordAuth,Cipher cipher) {

        try {
            return encryptor.encryptText(textToEncrypt,isPasswordAuth,cipher);

        } catch (UnrecoverableEntryException e) {
            Log.e(TAG, "onClick() called with: " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "onClick() called with: " + e.getMessage(), e);
        } catch (KeyStoreException e) {
            Log.e(TAG, "onClick() called with: " + e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            Log.e(TAG, "onClick() called with: " + e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "onClick() called with: " + e.getMessage(), e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "onClick() called with: " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onClick() called with: " + e.getMessage(), e);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public String getName() {
        return "KeystoreModule";
    }

    /**
     * Lazily creates one shared instance; later calls return that instance and ignore their
     * argument.
     */
    public static KeystoreModule getInstance(ReactApplicationContext reactContext) {
        if (ourInstance == null) {

            ourInstance = new KeystoreModule(reactContext);
        }
        return ourInstance;
    }


    /**
     * Caches the KeyguardManager after the first lookup; with no current activity it returns null
     * and caches nothing, so a later call looks it up again.
     */
    private KeyguardManager getKeyguardManager() {
        if (this.keyguardManager != null) {
            return this.keyguardManager;
        }

        Activity currentActivity = this.getCurrentActivity();
        if (currentActivity == null) {
            return null;
        }

        this.keyguardManager = (KeyguardManager) currentActivity.getSystemService(Context.KEYGUARD_SERVICE);

        return this.keyguardManager;
    }

    /**
     * Returns 100 when fingerprint auth can run, otherwise the code of the first failing check:
     * 101 below Android M, 102 without fingerprint hardware, 103 without an activity or a secure
     * lock screen, 104 with no enrolled fingerprints. The SDK check comes first because
     * FingerprintManager only exists from M.
     */
    private int isFingerprintAuthAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 101;
        }

        Activity currentActivity = this.getCurrentActivity();
        if (currentActivity == null) {
            return 103;
        }

        KeyguardManager keyguardManager = this.getKeyguardManager();
        FingerprintManager fingerprintManager =
                (FingerprintManager) currentActivity.getSystemService(android.content.Context.FINGERPRINT_SERVICE);

        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return 102;
        }

        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            return 103;
        }

        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return 104;
        }

        return 100;
    }


    /**
     * Two modes: with a real password it prepares a cipher and hands the password to the dialog to
     * store; with null or the string 'null' it prepares a cipher from the IV saved with the stored
     * password. Failures report through errorCallback, and results arrive later through
     * FingerprintAuthCallback.
     */
    @ReactMethod
    @TargetApi(Build.VERSION_CODES.M)
    public void authenticate(String password,String cancelTitle, ReadableMap args, final Callback errorCallback,Callback successCallback) {
        Activity currentActivity = this.getCurrentActivity();
        inProgress = true;
        Log.d(TAG, "authenticate 3: ");
        try {
            int isAvailable = this.isFingerprintAuthAvailable();
                if (isAvailable != 100) {
                        inProgress = false;
                        errorCallback.invoke("Not supported", isAvailable);
                        return;
                }

                boolean isPasswordAuth = true;
                String ivString = null;

                if (password == null || password.equals("null")) {
                    isPasswordAuth = false;
                    ivString = getIVFromPref();
                }
                encryptor = new KeystoreEncryptor();
                // ivString stays null in password mode, so only retrieval mode passes a stored IV
                // to getCipher.
                Cipher cipher = encryptor.getCipher(SAMPLE_ALIAS,true,isPasswordAuth,ivString);
                // A null cipher is reported with code 103, the same code as an insecure lock
                // screen.
                if (cipher == null) {
                        inProgress = false;
                        errorCallback.invoke("Not supported", 103);
                        return;
                }
            Log.d(TAG, "authenticate 2: "+cipher);

            // The dialog carries the cipher in a CryptoObject, and onAuthenticated reads that same
            // cipher back from the authentication result.
            FingerprintManager.CryptoObject cryptoObject =
                            new FingerprintManager.CryptoObject(cipher);
                FingerprintAuthCallback authCallback = new FingerprintAuthCallback(errorCallback, successCallback, currentActivity);

                FingerprintDialog fragment = new FingerprintDialog();
                fragment.setCryptoObject(cryptoObject);
                fragment.setSubtitle(cancelTitle);
                fragment.setOptions(args);
                fragment.setCallback(authCallback);
                fragment.setPassword(isPasswordAuth ? password : null);
            Log.d(TAG, "authenticate: "+successCallback);

            fragment.show(currentActivity.getFragmentManager(), FRAGMENT_TAG);

        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            inProgress = false;
            errorCallback.invoke("Error during authentication: " + e.getMessage());
        }
    }

    /**
     * Returns the text before the first ']' of the stored value, the IV part; for 'A]B' it returns
     * 'A'. Needs a current activity.
     */
    String getIVFromPref() {
        Activity currentActivity = this.getCurrentActivity();
        SharedPreferences settings = currentActivity.getSharedPreferences("m2i_pref", Context.MODE_PRIVATE);
        String  password = settings.getString("password", "");

        return password.split("]")[0];

    }

    /**
     * SharedPreferences hands back the default object itself when the key is missing, so the
     * literal comparison holds then and the map carries an explicit null password; with a stored
     * password the map resolves empty.
     */
    public void getPrefData(Promise promise){
        SharedPreferences settings = mainActivity.getSharedPreferences("m2i_pref", Context.MODE_PRIVATE);
        String  password = settings.getString("password", "");
        WritableMap map = Arguments.createMap();
        if (password == ""){
            map.putString("password",null);
        }
        promise.resolve(map);
    }

    /**
     * Removes the stored password with a synchronous commit, then on Android M and above deletes
     * the key, so neither the ciphertext nor its key remains.
     */
    @ReactMethod
    public void resetPrefData(){
        SharedPreferences sharedPref = getCurrentActivity().getSharedPreferences("m2i_pref",Context.MODE_PRIVATE);
        sharedPref.edit().remove("password").commit();
        Log.d(TAG, "resetPrefData: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deleteKeyPair();
        }
    }

    public void setMainActivity(MainActivity mainActivity){
        this.mainActivity = mainActivity;
        Log.d("CalendarModule 1",mainActivity.toString());

    }

    /**
     * isBioAuth and the cipher pass straight to the encryptor, and commit writes synchronously, so
     * the new value is on disk when this returns.
     */
    public void storePrefData(String password,String pwdFromFPStore,boolean isBioAuth,Cipher cipher){

        SharedPreferences sharedPref = mainActivity.getSharedPreferences("m2i_pref",Context.MODE_PRIVATE);

        Log.d("hsjks","coming here"+isBioAuth);

        SharedPreferences.Editor sharePrefEditor =
                sharedPref.edit();
        // Stores the encrypted pwdFromFPStore as encrypted with the cipher that fingerprint
        // authentication unlocked; a failed encryption leaves the stored password.
        String encrypted = encryptText(pwdFromFPStore,isBioAuth,cipher);
        if (encrypted == null) {
            return;
        }
        sharePrefEditor.putString("password",encrypted);
        Log.d("hsjks","coming here"+sharePrefEditor);

        sharePrefEditor.commit();
    }

}
