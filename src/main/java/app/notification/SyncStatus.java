package app.notification;

import app.download.queue.ConfigStore;
import app.db.DBManager;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * These are static lookups of download and cache state, which are backed by the local database and
 * the config store.
 */
public class SyncStatus {
    /**
     * Resolves the current download status of the given identifier.
     * Looks up its URL and local path from the local database, then queries the download engine.
     */
    public static byte resolveStatus(String identifier) {
        final DBManager db = DBManager.getInstance();
        final String url = db.getDownloadUrl(identifier);
        final String path = db.getDownloadPath(identifier);
        return FileDownloader.getImpl().getStatus(url, path);
    }

    /**
     * Checks whether a cached configuration value exists for the given key.
     */
    public static boolean hasCachedEntry(String key) {
        return ConfigStore.getInstance().isQueued(key);
    }

    /**
     * The result comes straight from the database's isDownloadFinished lookup for this identifier.
     */
    public static boolean isPending(String identifier) {
        return DBManager.getInstance().isDownloadFinished(identifier);
    }
}
