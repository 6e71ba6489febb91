// Stand-in for Encryption (se.simbio.encryption), written from this app's callers; not served by any registry here.
package se.simbio.encryption;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 256-bit key derived by PBKDF2WithHmacSHA1 (1000 iterations) from
 * the key text (password) and the salt text (UTF-8), and the given 16 IV bytes. Ciphertext is
 * exchanged as standard Base64 (with padding, no line breaks) of the UTF-8 plaintext.
 */
public class Encryption {

    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 256;

    private final String key;
    private final String salt;
    private final byte[] iv;

    private Encryption(String key, String salt, byte[] iv) {
        this.key = key;
        this.salt = salt;
        this.iv = iv.clone();
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption(key, salt, iv);
    }

    public String encrypt(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        if (data == null) {
            return null;
        }
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Text that is not Base64 of a whole number of cipher blocks is reported as IllegalBlockSizeException. */
    public String decrypt(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        if (data == null) {
            return null;
        }
        byte[] in;
        try {
            in = Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IllegalBlockSizeException("Not Base64 text");
        }
        if (in.length == 0) {
            throw new IllegalBlockSizeException("No cipher text");
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), "UTF-8");
    }

    /** encrypt(data), or null when it fails. */
    public String encryptOrNull(String data) {
        try {
            return encrypt(data);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = factory.generateSecret(
                new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), ITERATIONS, KEY_BITS)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
