// Stand-in for net.sqlcipher.database.SQLiteStatement (SQLCipher for Android), which cannot load
// its native library here: wraps a statement of Android's own SQLite. No encryption.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * Unlike SQLCipher's class, which extends SQLiteProgram, this stub extends nothing and wraps an
 * Android statement.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void close() {
        statement.close();
    }
}
