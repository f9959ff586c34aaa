/*
 * Turns the strings the SDK stores into Base64 text and back, through one shared instance that
 * keeps no state between calls. encrypt hashes the key string into the AES key, and that same hash
 * keys the MAC that yields the IV; decrypt splits the IV off the front and runs the cipher
 * backwards with the same key string.
 */
package unnamed;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's encryption of its stored data. Deterministic (equal input, equal output; rows are upserted
 * by encrypted id): AES/CBC with key SHA-256(key) and IV = HMAC-SHA256 of the plain text, Base64(IV||cipher).
 */
public class CryptoHelper {
    private static final CryptoHelper INSTANCE = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A null plain text gives null, while a null key fails inside sha256. For example, 5 UTF-8
     * bytes pad to one 16-byte block, so 32 bytes are encoded into 44 Base64 characters.
     */
    public String encrypt(String plain, String key) {
        if (plain == null) return null;
        try {
            byte[] k = sha256(key);
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(k, "HmacSHA256"));
            // HMAC-SHA256 gives 32 bytes, but an AES block IV takes only the first 16.
            byte[] iv = Arrays.copyOf(mac.doFinal(data), 16);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, k, iv).doFinal(data);
            // copyOf pads the IV with zeros to the full output length, and the cipher text then
            // fills everything from byte 16 on.
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String cipherText, String key) {
        if (cipherText == null) return null;
        try {
            byte[] k = sha256(key);
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // The first 16 bytes are the IV, and the cipher reads the rest from offset 16. A wrong
            // key usually fails the padding check, which surfaces as IllegalStateException.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, k, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String key) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
