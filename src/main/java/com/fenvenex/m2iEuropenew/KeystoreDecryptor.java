/*
 * Decrypts a stored value with a Cipher that the caller has already initialised, such as one
 * unlocked by fingerprint authentication. The stored string holds two parts joined by ']'. Only
 * the part after it is Base64-decoded and run through the cipher, and the result is read as UTF-8
 * text. The constructor opens and loads the Android key store.
 */
package com.fenvenex.m2iEuropenew;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeystoreDecryptor {

    private KeyStore keyStore;
    private static final String TAG = "KeystoreDecryptor";
    protected ArrayList<String> entries = new ArrayList<String>();

    /**
     * Key store failures surface from here as checked exceptions, so callers must handle them when
     * constructing this object.
     */
    KeystoreDecryptor() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        initKeyStore();
    }

    private void initKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded, with null parameters, before any entry can
        // be read.
        this.keyStore.load(null);
    }

    String decryptData(String alias, String encryptedData,Cipher cipher) throws UnrecoverableEntryException,
            NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IOException, IllegalStateException, BadPaddingException,
            IndexOutOfBoundsException, IllegalBlockSizeException, InvalidAlgorithmParameterException {


        // For example 'IVPART]DATAPART' splits into 'IVPART' and 'DATAPART'; a value with no ']'
        // gives a single element, and reading index 1 then throws IndexOutOfBoundsException.
        String[] encryptedDataList = encryptedData.split("]");
        Log.d(TAG, "decryptData 3: " );

        String encryptedDataString =   encryptedDataList[1];


        Log.d(TAG, "decryptData: " + encryptedDataList.toString());
        Log.d(TAG, "decryptData2 : " + encryptedDataList[0] + " -------- " + encryptedDataList[1]);

        byte[] encryptedBytes = Base64.decode(encryptedDataString, Base64.DEFAULT);

        // doFinal uses the mode, key and IV already set on the cipher; a mismatched key or IV can
        // raise BadPaddingException or IllegalBlockSizeException.
        return new String(cipher.doFinal(encryptedBytes), "UTF-8");
    }

}
