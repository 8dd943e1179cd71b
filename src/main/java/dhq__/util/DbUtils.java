package dhq__.util;

import com.cloudant.sync.internal.sqlite.Cursor;
import com.cloudant.sync.internal.util.Misc;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utilities used for DB related functionality.
 */
public class DbUtils {
    public static final Logger logger = Logger.getLogger(DbUtils.class.getCanonicalName());
    /**
     * Closes a database cursor without throwing an exception with proper logging.
     */
    public static void closeQuietly(Cursor cursor) {
        // Failures while closing are logged and swallowed so cleanup never propagates an
        // exception; a null cursor is ignored.
        try {
            if(cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error closing cursor", e);
        }
    }

    /**
     * Function to create a string of place holders which can be used for queries which have the IN clause
     * @return a String of ? that can be used in the query. If len is passed as 5, the returned string is ?,?,?,?,?
     */
    public static String makePlaceholders(int len) {
        // At least one placeholder is required, since the builder size and the leading "?" assume
        // len >= 1.
        Misc.checkArgument(len >= 1, "len needs to be greater than or equal to 1.");
        // Capacity is exact: len question marks plus len - 1 commas, e.g. 5 gives 9 characters for
        // ?,?,?,?,?.
        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }
}
