package app.listener;

import android.content.Context;

/**
 * Told how a download queued through DownloadManager or an upload queued through UploadManager
 * goes: started, finished with its status for the given key, or cancelled.
 */
public interface FileDownloadListener {

    void onFileDownloadStarted();

    /**
     * status is boxed, so unboxing it without a null check fails if a caller passes null.
     */
    void onFileDownloadComplete(Integer status, Context context, String key);

    void onFileDownloadCancel();
}
