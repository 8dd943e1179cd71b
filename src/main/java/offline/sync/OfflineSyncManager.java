package offline.sync;

import android.content.Context;
import android.os.Process;

import com.cysaro.dronalite.Utils.Utils;

import app.db.DBManager;
import app.task.PriorityThreadFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool manager for offline sync runnables.
 */
public class OfflineSyncManager {

    public static OfflineSyncManager instance;
    // Queues for the parallel and serial executors
    public BlockingQueue<Runnable> backgroundQueue = new LinkedBlockingQueue<Runnable>();
    public BlockingQueue<Runnable> foregroundQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Keyed by micro app id, so each map holds at most one runnable per app, and a later
     * submission for the same app replaces the entry.
     */
    public HashMap<String,OfflineSyncRunnable> pendingTasks = new HashMap<String,OfflineSyncRunnable> ();
    public HashMap<String,OfflineSyncRunnable> inProgressTasks = new HashMap<String,OfflineSyncRunnable> ();

    // Managed pools of background sync threads
    public ThreadPoolExecutor parallelExecutor;
    public ThreadPoolExecutor serialExecutor;


    // An object used as the context for a shared lock
    public Object context;

    // Tracks the number of tasks sent to the thread pool for execution
    public int submittedCount = 0;
    // Tracks the number of tasks that have finished
    public int finishedCount = 0;

    /**
     * Incremented in markStarted and decremented in endRun, so it counts runs currently executing.
     */
    public int activeCount = 0;

    /**
     * Shuts down both executors and drops the shared instance.
     */
    public static void shutdown() {
        if (instance != null) {
            instance.parallelExecutor.shutdown();
            instance.parallelExecutor = null;

            instance.serialExecutor.shutdown();
            instance.serialExecutor = null;

            instance = null;

        }
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static synchronized OfflineSyncManager getInstance() {

        if (instance == null) {
            instance = new OfflineSyncManager();
        }

        return instance;
    }

    public OfflineSyncManager() {

        PriorityThreadFactory pf = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);

        PriorityThreadFactory pf_S = new PriorityThreadFactory(Process.THREAD_PRIORITY_FOREGROUND);

        int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

        //initializing thread
        parallelExecutor = new ThreadPoolExecutor(
                NUMBER_OF_CORES,       // Initial pool of threads
                NUMBER_OF_CORES,       // Max pool is the same
                10,
                TimeUnit.SECONDS,
                backgroundQueue,
                pf);

        // A single thread, so runnables submitted here run one at a time, in queue order.
        serialExecutor = new ThreadPoolExecutor(
                1,       // Initial pool of threads
                1,       // Max pool is the same
                10,
                TimeUnit.SECONDS,
                foregroundQueue,
                pf_S);
    }

    /**
     * Gets the current number of tasks finished
     * @return the number of tasks finished
     */
    public int getFinishedCount() {

        return finishedCount;
    }

    public int getActiveCount() {

        return activeCount;
    }

    /**
     * Gets the number of tasks submitted for execution
     * @return the number of tasks submitted
     */
    public int getSubmittedCount() {

        return submittedCount;
    }

    public synchronized void markFinished() {
        finishedCount++;
    }

    public synchronized void markStarted(String microAppId) {
        activeCount ++;

        OfflineSyncRunnable runnable = pendingTasks.get(microAppId);
        if (runnable != null) {
            pendingTasks.remove(runnable.getMicroAppId());
            inProgressTasks.put(microAppId, runnable);
        }

        Utils.logByLevel("d","OFFLINE", "Start run() micro app id=" + microAppId);
    }

    public synchronized void markSubmitted() {
        submittedCount++;
    }

    /**
     * Sets the context as this manager's lock
     * @param context
     */
    public void setContext(Object context) {

        this.context = context;
    }

    public boolean isBusy() {
        // Busy while any run is executing or while a submitted run has not yet finished.
        boolean isBusy = (getActiveCount() > 0 || getFinishedCount() != getSubmittedCount());
        return isBusy;
    }

    /**
     * Puts the given app's queued runnable on the serial pool's queue and moves every other
     * runnable from that queue back to the parallel pool's queue. Runnables that have already
     * started are not affected.
     */
    public void moveToForeground(String microAppId) {
        Utils.logByLevel("d","OFFLINE", "Move MicroApp id in Forground called ID=" + microAppId);
        synchronized (foregroundQueue) {
            synchronized (backgroundQueue) {
                //find the micro app in the background queue
                OfflineSyncRunnable foundInbackgroundQueueMicAppObj = null;
                for (Object task : backgroundQueue) {
                    if (!(task instanceof OfflineSyncRunnable))
                        continue;

                    OfflineSyncRunnable item = (OfflineSyncRunnable) task;
                    if (item.matchesMicroApp(microAppId)) {
                        Utils.logByLevel("d","OFFLINE", "Found In backgroundQueue , MicroApp id=" + microAppId);
                        foundInbackgroundQueueMicAppObj = item;
                        break;
                    }
                }


                for (Object task : foregroundQueue) {
                    if (!(task instanceof OfflineSyncRunnable))
                        continue;

                    OfflineSyncRunnable item = (OfflineSyncRunnable) task;
                    if(!item.matchesMicroApp(microAppId)){
                        //put it back in the background queue
                        if (foregroundQueue.remove(item)) {
                            backgroundQueue.add(item);
                            parallelExecutor.prestartCoreThread();
                        }
                        Utils.logByLevel("d","OFFLINE", "Move MicroApp id to BackgroundQueue, id=" + item.getMicroAppId());
                    }
                }

                //add found element to foreground queue
                if(foundInbackgroundQueueMicAppObj != null
                        && backgroundQueue.remove(foundInbackgroundQueueMicAppObj)) {
                    //now add it in foreground queue
                    foregroundQueue.add(foundInbackgroundQueueMicAppObj);
                    serialExecutor.prestartCoreThread();
                    Utils.logByLevel("d","OFFLINE", "Move MicroApp id to Forground queue, id=" + microAppId);
                }
            }
        }
    }

    public synchronized void endRun(String microAppId) {
        activeCount --;
        OfflineSyncRunnable inprogR = inProgressTasks.get(microAppId);
        if (inprogR != null) {
            inProgressTasks.remove(microAppId);
        }

        // If all the tasks are complete, wake up whoever waits on the context
        if (getActiveCount() == 0 &&  getSubmittedCount() == getFinishedCount()) {
            if (context != null) {
                // Uses the context as a shared lock object
                synchronized(context) {
                    // Notifies that the task is finished
                    context.notify();
                }
            }
        }
        Utils.logByLevel("d","OFFLINE", "End run() micro app id=" + microAppId);
    }

    /**
     * Cancels an existing runnable for the app so that it reloads its items from the database.
     * Only when none is pending or in progress is a new runnable built from the database and
     * queued serially.
     */
    public synchronized void onMicroAppUpdated(Context context, String microAppId) {

        boolean foundInPendingQueue = false;

        Utils.logByLevel("d","OFFLINE", "MicroApp updated called");

        synchronized(pendingTasks) {
            Iterator<String> iterator = pendingTasks.keySet().iterator();

            while (iterator.hasNext()) {
                String id = iterator.next().toString();
                OfflineSyncRunnable r = pendingTasks.get(id);
                if(r.matchesMicroApp(microAppId)) {
                    r.setCancelled(true);
                    Utils.logByLevel("d","OFFLINE", "MicroApp found in Queue marked for update, id=" + microAppId);
                    foundInPendingQueue = true;
                    break;
                }
            }
        }

        boolean foundInprogressQueue = false;
        if(!foundInPendingQueue){
            synchronized(inProgressTasks){
                Iterator<String> iterator = inProgressTasks.keySet().iterator();

                while (iterator.hasNext()) {
                    String id = iterator.next().toString();
                    OfflineSyncRunnable r = inProgressTasks.get(id);
                    if(r.matchesMicroApp(microAppId)) {
                        r.setCancelled(true);
                        Utils.logByLevel("d","OFFLINE", "MicroApp found inProgress marked for update, id=" + microAppId);
                        foundInprogressQueue = true;
                        break;
                    }
                }
            }
        }

        if(!foundInPendingQueue && !foundInprogressQueue){
            ArrayList grouplist = null;

            DBManager dbHelper = DBManager.getInstance();
            grouplist = dbHelper.getPendingItems(microAppId);


            OfflineSyncRunnable newR = new OfflineSyncRunnable(microAppId, grouplist);

            //queue it for serial processing
            executeSerial(newR);
        }
    }

    /**
     * Adds a runnable to the queue for parallel processing
     * @param runnable
     */
    public synchronized void executeParallel(OfflineSyncRunnable runnable) {
        //add to que
        parallelExecutor.execute(runnable);
        markSubmitted();
        synchronized(pendingTasks){
            pendingTasks.put(runnable.getMicroAppId(), runnable);
        }
    }

    /**
     * Adds a runnable to the queue for serial processing
     * @param runnable
     */
    public synchronized void executeSerial(OfflineSyncRunnable runnable) {
        //add to que
        serialExecutor.execute(runnable);
        markSubmitted();
        synchronized(pendingTasks){
            pendingTasks.put(runnable.getMicroAppId(), runnable);
        }
    }
}
