/*
 * Hashes passwords with salted PBKDF2 using HMAC-SHA1. createHash draws a random 24-byte salt,
 * derives a 24-byte key with 100000 iterations, and stores iterations, salt and hash as a
 * colon-separated string with hex fields. validatePassword parses that string, derives a key of
 * the stored hash's length with the stored salt and iteration count, and compares the two in
 * constant time. toHex and fromHex are inverses for the even-length hex these methods produce.
 */
package app.notification;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordHasher {

    /**
     * Stored format is "iterations:saltHex:hashHex", for example "100000:" followed by 48 hex digits
     * of salt and 48 of hash, since 24 bytes give 48 hex digits.
     */
    public static String createHash(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return createHash(password.toCharArray());
    }

    public static String createHash(char[] chars) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[24];
        random.nextBytes(salt);
        byte[] hash = pbkdf2(chars, salt, 100000, 24);
        return 100000 + ":" + toHex(salt) + ":" + toHex(hash);
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives 0x0A and (byte) 0xFF, which is -1. A trailing
     * odd digit is dropped, because the length / 2 division rounds down.
     */
    public static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i<bytes.length ;i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // PBEKeySpec takes the key length in bits, so a request for 24 bytes asks for 192 bits.
        PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return skf.generateSecret(spec).getEncoded();
    }

    // Constant-time comparison so timing does not reveal how many bytes matched
    public static boolean slowEquals(byte[] a, byte[] b) {
        // A length mismatch makes diff nonzero before the loop starts. Arrays of different lengths
        // therefore never compare equal, even though the loop stops at the shorter one.
        int diff = a.length ^ b.length;
        for (int i = 0; i < a.length && i < b.length; i++)
            diff |= a[i] ^ b[i];
        return diff == 0;
    }

    public static String toHex(byte[] array) {
        // Signum 1 reads the bytes as unsigned. toString drops leading zeros and the padding
        // restores them: {0x00, 0x0F} gives "f", the padding length is 3, and the result is
        // "000f".
        BigInteger bi = new BigInteger(1, array);
        String hex = bi.toString(16);
        int paddingLength = (array.length * 2) - hex.length();
        if(paddingLength > 0)
        {
            return String.format("%0"  +paddingLength + "d", 0) + hex;
        }else{
            return hex;
        }
    }

    public static boolean validatePassword(String password, String correctHash) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return validatePassword(password.toCharArray(), correctHash);
    }
    public static boolean validatePassword(char[] password, String correctHash) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Expects the createHash format. Fewer than three fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric iteration count throws
        // NumberFormatException.
        String[] params = correctHash.split(":");
        int iterations = Integer.parseInt(params[0]);
        byte[] salt = fromHex(params[1]);
        byte[] hash = fromHex(params[2]);

        // Deriving a key the length of the stored hash lets hashes of other lengths still verify.
        byte[] testHash = pbkdf2(password, salt, iterations, hash.length);
        return slowEquals(hash, testHash);
    }
}
