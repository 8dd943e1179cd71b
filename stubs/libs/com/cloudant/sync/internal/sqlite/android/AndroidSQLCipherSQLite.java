// Stand-in for cloudant-sync-datastore-android's AndroidSQLCipherSQLite, which is not served here:
// the core opens it by reflection (open(File, KeyProvider)) for a store with a key. SQLCipher's
// native library does not load on this machine, so the store is kept, like the app's own
// net.sqlcipher stand-in does, in a plain android.database.sqlite database: the key is not applied.
package com.cloudant.sync.internal.sqlite.android;

import android.database.sqlite.SQLiteDatabase;

import com.cloudant.sync.documentstore.encryption.KeyProvider;

import java.io.File;

public class AndroidSQLCipherSQLite extends AndroidSQLite {

    AndroidSQLCipherSQLite(SQLiteDatabase database) {
        super(database);
    }

    public static AndroidSQLCipherSQLite open(File path, KeyProvider provider) {
        return new AndroidSQLCipherSQLite(openDatabase(path));
    }
}
