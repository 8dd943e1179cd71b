/*
 * Deletes cached PDFs whose timestamp, kept as a preference value under the content id, is more
 * than 48 hours old. One background pass walks every preference entry. For each expired key it
 * deletes the PDF under both the shared base path and the app's private files directory, and
 * passes the key to updateCidCascade. It then removes the key from the preferences so the entry is
 * not processed again.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.constants.AppConstants;
import app.db.DBManager;

public class ClearExpiredPdfTask extends AsyncTask<Void, Void, Void> {
    public SharedPreferences prefs;
    public Context context;


    /**
     * The prefs passed in are expected to hold only content-id-to-timestamp entries, because every
     * entry in them is checked for expiry.
     */
    public ClearExpiredPdfTask(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    @Override
    public Void doInBackground(Void... params) {

        try {
            Map<String, ?> allEntries = prefs.getAll();
            ArrayList<String> keyToDelete = new ArrayList<>();
            // Every preference entry is converted with toString(), so each value is read as a
            // timestamp string for the entry's content id.
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                // entries older than 48 hours
                if (Utils.getElapsedMillis(context, entry.getValue().toString(), -1L) > 172800000L) {

                    // File or database errors for one key are swallowed here, so the key is still
                    // queued for removal and the loop moves on to the next entry.
                    try {
                        // The same file name, the content id plus ".pdf", is looked for under two
                        // roots: the shared storage base path and the app's files directory.
                        String pathToDelete = AppConstants.basePath + "/dhq/PDF/" + entry.getKey() + ".pdf";

                        // to delete file from the storage base path
                        File f = new File(pathToDelete);
                        if (f.exists()) {
                            Utils.deleteFileOrDirectory(f);
                        }

                        //to delete file from app's directory
                        String pathToDeleteId = context.getFilesDir() + "/dhq/PDF/" + entry.getKey() + ".pdf";
                        File fId = new File(pathToDeleteId);
                        if (fId.exists()) {
                            Utils.deleteFileOrDirectory(fId);
                        }

                        // Runs only after both file deletions have been attempted for this content
                        // id.
                        DBManager.getInstance().updateCidCascade(entry.getKey(), "data", "_cid");
                    } catch (Exception e) {
                    }
                    keyToDelete.add(entry.getKey());
                }
            }
            // Keys are collected during the loop and removed only afterwards, so the map returned
            // by getAll() is never changed while it is being iterated.
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < keyToDelete.size(); i++) {
                editor.remove(keyToDelete.get(i));
                editor.apply();
            }
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", ClearExpiredPdfTask.class.getSimpleName());
        }
        return null;
    }

}
