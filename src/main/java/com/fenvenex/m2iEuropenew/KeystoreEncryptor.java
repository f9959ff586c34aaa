/*
 * Creates AES/CBC/PKCS7 ciphers backed by keys in the Android Keystore and turns plaintext into a
 * storable string. getCipher looks up the key for an alias, creating it on first use through
 * getKeyFromKeyStore and generateKey. It then sets up a cipher either for encryption or, given a
 * Base64 IV, for decryption. encryptText runs an already initialised encrypt cipher once and joins
 * the IV and ciphertext into one string. The cipher, IV and ciphertext of the latest call are kept
 * in fields that each call overwrites.
 */
package com.fenvenex.m2iEuropenew;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class KeystoreEncryptor {

    protected ArrayList<String> values = new ArrayList<String>();
    private Cipher cipher;
    private static final String TAG = "KeystoreEncryptor";
    private byte[] encryptedBytes;
    private byte[] iv;

    KeystoreEncryptor() {
    }

    private KeyStore loadKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // Loading with null parameters opens the AndroidKeyStore provider, which needs no stream
        // or password.
        keyStore.load(null);
        return keyStore;
    }

    private SecretKey generateKey(final String alias, final boolean userAuth) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        final KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

        // On API 23 exactly, setInvalidatedByBiometricEnrollment does not exist yet, so this
        // branch builds the same spec without it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(userAuth)
                    .setKeySize(256)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 on, a key that needs user authentication is also invalidated when a new
            // fingerprint is enrolled; with userAuth false neither rule applies.
            keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(userAuth)
                    .setKeySize(256)
                    .setInvalidatedByBiometricEnrollment(userAuth)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
        } else {
            // Below API 23 there is no KeyGenParameterSpec, so the generator gets only a
            // SecureRandom.
            keyGenerator.init(new SecureRandom());
        }
        // The key is stored in the keystore under the alias, and getKeyFromKeyStore reads it back
        // by alias instead of using this return value.
        return keyGenerator.generateKey();
    }

    // Result format: Base64(IV) + "]" + Base64(ciphertext)
    String encryptText(final String textToEncrypt, boolean userAuth, Cipher cip) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IOException, InvalidAlgorithmParameterException, SignatureException, BadPaddingException, KeyPermanentlyInvalidatedException, IllegalBlockSizeException {
        // The IV is taken from the cipher, which chose it during the encrypt-mode init in
        // getCipher; decryption needs it, so it is stored with the ciphertext.
        iv = cip.getIV();
        // Base64.DEFAULT output ends with a newline, so the ']' comes after it and marks where the
        // IV ends and the ciphertext begins.
        String s = Base64.encodeToString(iv, Base64.DEFAULT) + "]";
        int blv = cip.getBlockSize();
        Log.d(TAG, "encryptText: cipher" + blv);
        // doFinal pads the UTF-8 bytes with PKCS7 to whole 16-byte blocks; for example, a 5-byte
        // password gives 16 bytes of ciphertext, which is 24 Base64 characters.
        encryptedBytes = cip.doFinal(textToEncrypt.getBytes("UTF-8"));
        return s + Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    // Each call makes a cipher for the alias, mode and IV passed; null when it cannot be
    // initialised.
    public Cipher getCipher(final String alias, final boolean userAuth, boolean encrypt, String decIV) {

        try {
            // The transformation must match the block mode and padding the key was generated with,
            // or the keystore rejects init.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            if (encrypt) {
                Log.d(TAG, "getCipher: Encryption" + encrypt);
                // No IV is passed in encrypt mode, so the cipher picks its own and decIV is
                // ignored here.
                cipher.init(Cipher.ENCRYPT_MODE, getKeyFromKeyStore(alias, userAuth));
            } else {
                Log.d(TAG, "getCipher: Decryption" + encrypt);
                // decIV is the Base64 text that encryptText wrote before the ']'.
                IvParameterSpec ivParameterSpec = new IvParameterSpec(Base64.decode(decIV, Base64.DEFAULT));
                cipher.init(Cipher.DECRYPT_MODE, getKeyFromKeyStore(alias, userAuth), ivParameterSpec);
            }
        } catch (Exception e) {
            Log.d(TAG, "getCipher: Exception" + e);
            // Any failure, such as a key invalidated by a new biometric enrollment or an IV that
            // is not valid, gives null rather than an exception, so callers must check.
            cipher = null;
        }

        return cipher;
    }

    SecretKey getKeyFromKeyStore(String alias, final boolean userAuth) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchProviderException, InvalidAlgorithmParameterException, UnrecoverableEntryException {
        KeyStore keyStore = loadKeyStore();
        // A missing alias creates a key with the given userAuth, while an existing key keeps the
        // settings it was made with, whatever userAuth is passed now.
        if (!keyStore.containsAlias(alias)) {
            Log.d(TAG, "getKeyFromKeyStore: key not exist>>> " + alias);
            generateKey(alias, userAuth);
        }
        // Android Keystore entries take no password, hence null.
        return (SecretKey) keyStore.getKey(alias, null);

    }
}
