// Stands in for the app's backend: the app's CryptoHelper scheme (login e-mail, QR payloads).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Same scheme as the app's utils.encryption.CryptoHelper: AES-256-GCM, key SHA-256(key string),
 * random 12-byte IV, Base64(iv + cipher text + tag).
 */
public final class Crypto {
    /** Key the app passes for the login e-mail (login/DataLogin). */
    public static final String EMAIL_KEY = "YOUR_EMAIL_ENCRYPTION_KEY";
    /** CryptoHelper.KEY_QR: key of the QR payloads the app decrypts with decrypt(text). */
    public static final String QR_KEY = "YOUR_QR_ENCRYPTION_KEY";

    public static String encrypt(String key, String text) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, key(key), new GCMParameterSpec(128, iv));
        byte[] sealed = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[12 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 12);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String key, String text) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.getDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64");
        }
        if (in.length < 28) throw new GeneralSecurityException("not a cipher text");
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, key(key), new GCMParameterSpec(128, in, 0, 12));
        return new String(c.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
