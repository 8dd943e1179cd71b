// Stand-in for net.sqlcipher.Cursor (SQLCipher for Android), which cannot load its native library
// here: a plain android.database.Cursor. See database/SQLiteDatabase.java.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
