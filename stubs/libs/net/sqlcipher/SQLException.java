// Stand-in for net.sqlcipher.SQLException (SQLCipher for Android), which cannot load its native
// library here. The stand-in database classes throw it for the errors of Android's own SQLite.
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
