package app.notification;

import android.util.Patterns;

/**
 * Checks on text typed by the user or read from storage.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(String value) {
        // Text of spaces or control characters only counts as blank.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isValidEmail(String email) {
        return !isBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
