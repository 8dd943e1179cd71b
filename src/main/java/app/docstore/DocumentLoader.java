/*
 * Runs a raw SQL query on the document store's database and builds a full revision, with its
 * attachments, for each returned row, keeping row order. The query must return columns in the
 * layout the library's cursor reader expects. It also needs a numeric key at index 3, because that
 * value is used to look up the row's attachments.
 */
package app.docstore;

import com.cloudant.sync.documentstore.DocumentException;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.internal.documentstore.AttachmentManager;
import com.cloudant.sync.internal.documentstore.AttachmentStreamFactory;
import com.cloudant.sync.internal.documentstore.DatabaseImpl;
import com.cloudant.sync.internal.sqlite.Cursor;
import com.cloudant.sync.internal.sqlite.SQLDatabase;

import dhq__.util.DbUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DocumentLoader extends AttachmentManager {

    public static List<DocumentRevision> loadDocuments(
            SQLDatabase conn,
            String sql,
            String[] args,
            String rootDir,
            AttachmentStreamFactory config) throws DocumentException, DocumentStoreException {

        List<DocumentRevision> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = conn.rawQuery(sql, args);

            while (cursor.moveToNext()) {
                long revId = cursor.getLong(3);

                DocumentRevision rev = DatabaseImpl.getFullRevisionFromCurrentCursor(cursor,
                        AttachmentManager.attachmentsForRevision(conn, rootDir, config, revId));
                result.add(rev);
            }

        } catch (SQLException e) {
            // SQL failures are rethrown as DocumentStoreException, and the cursor is closed in
            // finally either way.
            throw new DocumentStoreException(e);
        } finally {
            DbUtils.closeQuietly(cursor);
        }

        return result;
    }
}
