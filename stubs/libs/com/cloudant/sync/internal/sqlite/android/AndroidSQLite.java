// Stand-in for cloudant-sync-datastore-android's AndroidSQLite, which is not served here (only the
// core is): the core opens it by reflection (open(File)) when it runs on Android, and it keeps the
// document store in an android.database.sqlite database.
package com.cloudant.sync.internal.sqlite.android;

import android.database.sqlite.SQLiteDatabase;

import com.cloudant.sync.internal.android.ContentValues;
import com.cloudant.sync.internal.sqlite.Cursor;
import com.cloudant.sync.internal.sqlite.SQLDatabase;

import java.io.File;
import java.sql.SQLException;
import java.util.Map;

public class AndroidSQLite extends SQLDatabase {

    final SQLiteDatabase database;

    AndroidSQLite(SQLiteDatabase database) {
        this.database = database;
        this.filename = database.getPath();
    }

    /** A null path opens an in-memory database (the core opens one to check for FTS). */
    public static AndroidSQLite open(File path) {
        return new AndroidSQLite(openDatabase(path));
    }

    static SQLiteDatabase openDatabase(File path) {
        return path == null ? SQLiteDatabase.create(null)
                : SQLiteDatabase.openOrCreateDatabase(path.getAbsolutePath(), null);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        try {
            database.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        try {
            database.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public void compactDatabase() {
        database.execSQL("VACUUM");
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
        database.close();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, toAndroid(values), whereClause, whereArgs);
    }

    @Override
    public Cursor rawQuery(String sql, String[] args) throws SQLException {
        try {
            return new AndroidSQLiteCursor(database.rawQuery(sql, args));
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    @Override
    public long insert(String table, ContentValues values) {
        return database.insert(table, null, toAndroid(values));
    }

    @Override
    public long insertWithOnConflict(String table, ContentValues values, int conflictAlgorithm) {
        return database.insertWithOnConflict(table, null, toAndroid(values), conflictAlgorithm);
    }

    static android.content.ContentValues toAndroid(ContentValues values) {
        android.content.ContentValues out = new android.content.ContentValues(values.size());
        for (Map.Entry<String, Object> e : values.valueSet()) {
            Object v = e.getValue();
            if (v == null) {
                out.putNull(e.getKey());
            } else if (v instanceof String) {
                out.put(e.getKey(), (String) v);
            } else if (v instanceof Long) {
                out.put(e.getKey(), (Long) v);
            } else if (v instanceof Integer) {
                out.put(e.getKey(), (Integer) v);
            } else if (v instanceof Short) {
                out.put(e.getKey(), (Short) v);
            } else if (v instanceof Byte) {
                out.put(e.getKey(), (Byte) v);
            } else if (v instanceof Double) {
                out.put(e.getKey(), (Double) v);
            } else if (v instanceof Float) {
                out.put(e.getKey(), (Float) v);
            } else if (v instanceof Boolean) {
                out.put(e.getKey(), (Boolean) v);
            } else if (v instanceof byte[]) {
                out.put(e.getKey(), (byte[]) v);
            } else {
                out.put(e.getKey(), v.toString());
            }
        }
        return out;
    }
}
