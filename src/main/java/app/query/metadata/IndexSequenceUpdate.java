package app.query.metadata;

import com.cloudant.sync.query.QueryException;

import com.cloudant.sync.internal.android.ContentValues;
import com.cloudant.sync.internal.sqlite.SQLCallable;
import com.cloudant.sync.internal.sqlite.SQLDatabase;

/**
 * {@link SQLCallable} implementation to update the lastSequence in the Cloudant Query
 * metadata table.
 */
public class IndexSequenceUpdate implements SQLCallable<Void> {

    public final long lastSequence;
    public final String indexName;

    /**
     * Constructs new IndexSequenceUpdate.
     *
     * @param lastSequence Last sequence number to write to the Cloudant Query metadata table
     * @param indexName    Name of the index for which sequence number needs to be updated
     */
    public IndexSequenceUpdate(long lastSequence, String indexName) {
        this.lastSequence = lastSequence;
        this.indexName = indexName;
    }

    /**
     * Updates lastSequence number in the Cloudant Query metadata table.
     *
     * @param sqlDb An open SqlDatabase to query
     * @return null, CallBack is to only update the table with a new lastSequence number for a given index
     * @throws QueryException Occurs when lastSequence is not updated for a given index
     */
    @Override
    public Void call(SQLDatabase sqlDb) throws QueryException {
        ContentValues values = new ContentValues();
        values.put("last_sequence", lastSequence);
        // The WHERE clause matches every field row of the index, so all of them get the new
        // last_sequence.
        long updatedId = sqlDb.update("_t_cloudant_sync_query_metadata", values, " index_name = ? ", new String[]{indexName});
        // A result of zero or less means no metadata row changed for indexName, and this is
        // reported as QueryException.
        if (updatedId <= 0) {
            throw new QueryException("Failed to update index metadata for index " + indexName);
        }
        return null;
    }
}
