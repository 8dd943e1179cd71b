/*
 * Encrypts and decrypts whole byte arrays with a password. encryptData draws a fresh random salt
 * and IV, derives an AES key with deriveKey and puts salt and IV in front of the ciphertext.
 * decryptData reads them back from the same offsets, so both sides must use the same length
 * constants.
 */
package dhq__.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of whole files held in memory: AES-CBC with a key derived from the
 * password (PBKDF2). The output is salt, then IV, then the encrypted bytes.
 */
public class ZipDecryptor {
    public static final int SALT_LENGTH = 16;
    public static final int IV_LENGTH = 16;
    public static final int ITERATIONS = 10000;
    public static final int KEY_BITS = 256;

    public byte[] encryptData(byte[] data, char[] password) throws GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        // The output is 32 bytes plus the padded ciphertext: 100 input bytes pad to 112, giving
        // 144 bytes.
        byte[] out = new byte[SALT_LENGTH + IV_LENGTH + encrypted.length];
        System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
        System.arraycopy(iv, 0, out, SALT_LENGTH, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, SALT_LENGTH + IV_LENGTH, encrypted.length);
        return out;
    }

    public byte[] decryptData(byte[] data, char[] password) throws GeneralSecurityException {
        // Input shorter than salt plus IV (32 bytes) is rejected before slicing; a wrong password
        // usually fails the padding check in doFinal and throws.
        if (data.length < SALT_LENGTH + IV_LENGTH) {
            throw new GeneralSecurityException("data too short");
        }
        byte[] salt = Arrays.copyOfRange(data, 0, SALT_LENGTH);
        byte[] iv = Arrays.copyOfRange(data, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), new IvParameterSpec(iv));
        return cipher.doFinal(data, SALT_LENGTH + IV_LENGTH, data.length - SALT_LENGTH - IV_LENGTH);
    }

    public SecretKeySpec deriveKey(char[] password, byte[] salt) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // 10000 PBKDF2 iterations with HMAC-SHA256 yield 256 bits, so the key is always 32 bytes,
        // which makes the cipher AES-256.
        byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, KEY_BITS)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
