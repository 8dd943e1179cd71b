package app.task;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EncryptionExecutor {

    public static EncryptionExecutor instance;

    public final ThreadPoolExecutor executor;
    public static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();


    public EncryptionExecutor() {
        // Every pool thread sets itself to background priority before running work.
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);

        // Core and maximum sizes match and the queue is unbounded, so the pool never grows past 2
        // × CORE_COUNT threads and never rejects work for lack of room.
        executor = new ThreadPoolExecutor(
                CORE_COUNT * 2,
                CORE_COUNT * 2,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                threadFactory
        );

        ThreadPoolExecutor notificationExecutor = new ThreadPoolExecutor(
                CORE_COUNT * 2,
                CORE_COUNT * 2,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                threadFactory
        );


        MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
    }

    public static EncryptionExecutor getInstance() {
        if (instance == null) {
            synchronized (EncryptionExecutor.class) {
                instance = new EncryptionExecutor();
            }
        }
        return instance;
    }

    /**
     * This is the one pool that callers of getInstance share.
     */
    public ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
