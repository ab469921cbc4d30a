/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reverse of the app's Encryption.encrypt: the app base64-encodes the text, encrypts that
 * with AES/CBC and PKCS#7 padding (the JDK's "PKCS5Padding") using the key as IV too, and
 * base64-encodes the cipher text.
 */
public final class Crypto {

    private final byte[] key;

    public Crypto(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public static boolean isValidKeyLength(int length) {
        return length == 16 || length == 24 || length == 32;
    }

    /**
     * The text the app encrypted into {@code encrypted}.
     *
     * @throws IllegalArgumentException when it is not base64 or does not decrypt with our key
     */
    public String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(encrypted));
            byte[] text = Base64.getMimeDecoder().decode(new String(plain, StandardCharsets.UTF_8));
            return new String(text, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("could not decrypt: " + e.getMessage(), e);
        }
    }
}
