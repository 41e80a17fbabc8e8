/*
 * Stand-in for the host platform: one-way password hashing. A stored password is "salt$hash", the
 * hash being the SHA-256 hex of salt + password.
 */
package kd.bos.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class PasswordEncryptUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordEncryptUtil() {
    }

    public static String getEncryptePasswordWithSalt(String password) {
        byte[] saltBytes = new byte[8];
        RANDOM.nextBytes(saltBytes);
        String salt = hex(saltBytes);
        return salt + "$" + sha256(salt + password);
    }

    /** Whether the plain password matches the stored "salt$hash" value. */
    public static boolean authenticate(String stored, String password) {
        if (stored == null || password == null || stored.indexOf('$') < 0) {
            return false;
        }
        String salt = stored.substring(0, stored.indexOf('$'));
        return stored.equals(salt + "$" + sha256(salt + password));
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
