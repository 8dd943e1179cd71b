/*
 * Keeps a single shared set of pending transfer requests in three priority lists and starts their
 * tasks while a running-task count stays under a cap. addDownload files a request and its task,
 * startDownloading drains the lists in order current, high, low, and markStarted, releaseDownload
 * and finishDownload keep the count and the in-progress key list in step as tasks begin and end.
 * promoteDownloads moves a queued key into the current list so it can start ahead of the others.
 * Callers are expected to call finishDownload when a started task ends, or the count never falls
 * and later requests stay queued.
 */
package app.download.queue;

import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import app.download.DownloadManager;
import app.download.UploadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConfigStore {

    /**
     * Created lazily by getInstance on first use and then reused for every later call.
     */
    public static ConfigStore instance;

    /**
     * Holds requests with status 1, started only while fewer than 3 tasks are running.
     */
    public final List<UploadRequest> highPriorityQueue = Collections.synchronizedList(new ArrayList<>());
    public final List<UploadRequest> lowPriorityQueue = Collections.synchronizedList(new ArrayList<>());

    /**
     * Holds status 3 and promoted requests, which may start while fewer than 6 tasks are running.
     */
    public final List<UploadRequest> currentPriorityQueue = Collections.synchronizedList(new ArrayList<>());

    /**
     * Maps a request key to the task that startDownloading runs once that key leaves its queue.
     */
    public HashMap<String, DownloadManager.DownloadTask> pendingTasks = new HashMap<>();
    /**
     * Keys of tasks already started, so the same key is refused by addDownload until it is
     * released.
     */
    public List<String> inProgressUrls = Collections.synchronizedList(new ArrayList<>());


    /**
     * Counts started tasks: raised by markStarted, lowered by releaseDownload.
     */
    public int threadCount = 0;

    public static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * Rejects a request that is already queued or already running, files it by status, records its
     * task and then tries to start work at once.
     */
    public void addDownload(UploadRequest dr, DownloadManager.DownloadTask downloadTask) {

        boolean isInHProirrity = highPriorityQueue.contains(dr);
        boolean isInLProirrity = lowPriorityQueue.contains(dr);
        boolean isInCurrentPriorty = currentPriorityQueue.contains(dr);


        boolean isInProgress = inProgressUrls.contains(dr.getKey());
        if (isInHProirrity || isInLProirrity || isInCurrentPriorty) {
            Utils.logByLevel("e","DownloaderQueueManager","addDownload: "+dr.getKey()+" already added to download Queue, Returning");
            return;
        } else if (isInProgress) {
            Utils.logByLevel("e","DownloaderQueueManager","addDownload: "+dr.getKey()+" already added to inProgress Queue, Returning");

            return;
        }

        // Status 1 goes to high, 3 to current, and 2 or any other value goes to low.
        switch (dr.getStatus()) {
            case 1: // high priority
                highPriorityQueue.add(dr);
                Utils.logByLevel("e","DownloaderQueueManager","addDownload: "+dr.getKey()+" added to High priority Queue");

                break;
            case 2:  //low priority
                lowPriorityQueue.add(dr);
                Utils.logByLevel("e","DownloaderQueueManager","addDownload: "+dr.getKey()+" added to Low priority Queue");

                break;
            case 3: // current priority, need to start instantly
                currentPriorityQueue.add(dr);
                Utils.logByLevel("e","DownloaderQueueManager","addDownload: "+dr.getKey()+" added to Current priority Queue");

                break;
            default:
                lowPriorityQueue.add(dr);
                Utils.logByLevel("e","DownloaderQueueManager","addDownload: "+dr.getKey()+" added to Low priority Queue");

        }

        // The task is stored after the request is queued, so the startDownloading call below can
        // find it under the same key.
        pendingTasks.put(dr.getKey(), downloadTask);
        startDownloading();
    }

    /**
     * Undoes markStarted without starting anything new; finishDownload adds the restart step.
     */
    public final void releaseDownload(String key) {
        threadCount--;
        inProgressUrls.remove(key);
    }

    public void finishDownload(String key) {
        releaseDownload(key);
        startDownloading();
    }

    public int getThreadCount() {
        return threadCount;
    }

    /**
     * The contains check keeps each key in the in-progress list once, although the count still
     * rises on every call.
     */
    public final void markStarted(String key) {
        threadCount++;
        if(!inProgressUrls.contains(key))
        inProgressUrls.add(key);
    }

    /**
     * Builds a probe request from the key alone and searches a snapshot of all three lists, so the
     * answer depends on how UploadRequest defines equality.
     */
    public boolean isQueued(String key) {
        UploadRequest dr = new UploadRequest(key, 0, "", null,null,false,null);
        List<UploadRequest> allDownloads = new ArrayList<>();
        allDownloads.addAll(highPriorityQueue);
        allDownloads.addAll(lowPriorityQueue);
        allDownloads.addAll(currentPriorityQueue);
        return allDownloads.contains(dr);
    }

    /**
     * Drains the lists from the head. A request whose key has no pending task is still removed but
     * does not raise the count. For example, with 4 tasks running, up to two current entries can
     * start, while high and low entries wait until the count drops below 3.
     */
    public final void startDownloading() {
        try {
            // current priority downloads run at the highest concurrency level.
            while (currentPriorityQueue.size() > 0 && getThreadCount() < 6) {
                UploadRequest ur = currentPriorityQueue.remove(0);
                DownloadManager.DownloadTask downloadTask = pendingTasks.remove(ur.getKey());

                if (downloadTask != null) {
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    markStarted(ur.getKey());
                }
                Utils.logByLevel("e","DownloaderQueueManager","startDownloading: "+ur.getKey()+" download started from current priority list with total thread count "+getThreadCount());

            }

            // The lower cap of 3 keeps part of the room up to 6 free for current-priority
            // requests.
            while (highPriorityQueue.size() > 0 && getThreadCount() < 3) {
                UploadRequest ur = highPriorityQueue.remove(0);
                DownloadManager.DownloadTask downloadTask = pendingTasks.remove(ur.getKey());

                if (downloadTask != null) {
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    markStarted(ur.getKey());
                }
                Utils.logByLevel("e","DownloaderQueueManager","startDownloading: "+ur.getKey()+" download started from high priority list with total thread count "+getThreadCount());
            }
            while (lowPriorityQueue.size() > 0 && getThreadCount() < 3) {
                UploadRequest dr = lowPriorityQueue.remove(0);
                DownloadManager.DownloadTask downloadTask = pendingTasks.remove(dr.getKey());

                if (downloadTask != null) {
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    markStarted(dr.getKey());
                }
                Utils.logByLevel("e","DownloaderQueueManager","startDownloading: "+dr.getKey()+" download started from low priority list with total thread count "+getThreadCount());

            }
        } catch (Exception e) {
            // Any failure stops this pass. Requests not yet removed stay queued for the next call.
            Utils.logException(e, "startDownloading", "DownloaderQueueManager");
        }
    }

    /**
     * Moves every entry with a matching key from the high and then the low list to the end of the
     * current list, then starts what now fits.
     */
    public void promoteDownloads(String key) {
        // Iterating a synchronized list needs its own monitor held by hand, and the current list
        // is locked as well because it is changed inside the loop.
        synchronized (highPriorityQueue) {
            synchronized (currentPriorityQueue) {
                Iterator<UploadRequest> iter = highPriorityQueue.iterator();
                while (iter.hasNext()) {
                    UploadRequest dr = iter.next();
                    if (dr.getKey().equals(key)) {
                        currentPriorityQueue.add(dr);
                        iter.remove();
                    }
                }
            }
        }
        synchronized (lowPriorityQueue) {
            synchronized (currentPriorityQueue) {
                Iterator<UploadRequest> iter = lowPriorityQueue.iterator();
                while (iter.hasNext()) {
                    UploadRequest dr = iter.next();
                    if (dr.getKey().equals(key)) {
                        currentPriorityQueue.add(dr);
                        iter.remove();
                    }
                }
            }
        }
        startDownloading();

    }


}
