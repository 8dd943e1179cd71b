/*
 * Builds the list of query indexes defined in the metadata table by first reading each distinct
 * index name and then reading that index's rows. The index type and settings come from the first
 * row of each index, and every row adds one field sort. A settings value that converts to a
 * tokenizer yields an index built with it, and otherwise an index built without it. Both cursors
 * are closed in finally blocks, even when a read or conversion fails.
 */
package app.query.metadata;

import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.IndexType;

import com.cloudant.sync.internal.query.TokenizerHelper;
import com.cloudant.sync.internal.sqlite.Cursor;
import com.cloudant.sync.internal.sqlite.SQLCallable;
import com.cloudant.sync.internal.sqlite.SQLDatabase;
import com.cloudant.sync.query.Index;
import com.cloudant.sync.query.Tokenizer;
import dhq__.util.DbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link SQLCallable} implementation to load list of indexes from Cloudant Query metadata table.
 */
public class IndexListLoader implements SQLCallable<List<Index>> {

    /**
     * Queries SQLDatabase for all index records and creates QueryIndex instances for all indexes.
     *
     * @param db An open SqlDatabase to query
     * @return List of QueryIndex objects
     * @throws Exception Occurs when something goes wrong while reading from SQLDatabase
     */
    @Override
    public List<Index> call(SQLDatabase db) throws Exception {
        // DISTINCT yields one row per index even though the table stores one row per indexed
        // field.
        final String getIdxQry = String.format("SELECT DISTINCT index_name FROM %s",
                "_t_cloudant_sync_query_metadata");

        ArrayList<Index> indexes = new ArrayList<>();
        Cursor cursor = db.rawQuery(getIdxQry, new String[]{});
        try {
            while (cursor.moveToNext()) {
                String indexName = cursor.getString(0);
                // Bound as a parameter, so the index name is never spliced into the SQL text.
                String getFieldsQry = String.format("SELECT index_type, field_name, index_settings FROM %s WHERE index_name = ?",
                        "_t_cloudant_sync_query_metadata");
                Cursor fieldsCursor = db.rawQuery(getFieldsQry, new String[]{indexName});
                try {
                    // The type and settings are read from the first row only, on the expectation
                    // that every row of one index repeats them.
                    boolean isFirst = true;
                    IndexType indexType = null;
                    String indexSettings = null;
                    ArrayList<FieldSort> fieldSorts = new ArrayList<>();
                    while (fieldsCursor.moveToNext()) {
                        if (isFirst) {
                            // The English locale keeps the uppercasing independent of the device
                            // locale, so a stored lowercase type name maps to its enum constant;
                            // an unknown name throws and ends the whole load.
                            indexType = IndexType.valueOf(
                                    fieldsCursor.getString(0).toUpperCase(Locale.ENGLISH));
                            indexSettings = fieldsCursor.getString(2);
                            isFirst = false;
                        }
                        fieldSorts.add(new FieldSort(fieldsCursor.getString(1)));
                    }
                    // A null result, such as settings that describe no tokenizer, selects the
                    // constructor without one.
                    Tokenizer indexSettingsObj = TokenizerHelper.jsonToTokenizer(indexSettings);
                    if (indexSettingsObj != null) {
                        indexes.add(new Index(fieldSorts, indexName, indexType, indexSettingsObj));
                    } else {
                        indexes.add(new Index(fieldSorts, indexName, indexType));
                    }
                } finally {
                    DbUtils.closeQuietly(fieldsCursor);
                }
            }
        } finally {
            // The outer cursor is closed last, after every inner cursor opened in the loop has
            // been closed.
            DbUtils.closeQuietly(cursor);
        }
        return indexes;
    }
}
