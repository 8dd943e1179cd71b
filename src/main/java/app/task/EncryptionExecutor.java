package app.task;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EncryptionExecutor {

    public static volatile EncryptionExecutor instance;

    public final ThreadPoolExecutor executor;
    public static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();


    public EncryptionExecutor() {
        // Every pool thread sets itself to background priority before running work.
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);

        // One thread and an unbounded queue: a file's encryption and decryption run in the order
        // they were asked for (a PDF downloaded while its screen is open is encrypted, then
        // decrypted to be shown), and no work is rejected for lack of room.
        executor = new ThreadPoolExecutor(
                1,
                1,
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
                if (instance == null) {
                    instance = new EncryptionExecutor();
                }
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
