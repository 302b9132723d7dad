/* Stand-in for the vendor's utility library (not available): runs tasks on one cached pool of
 * daemon threads, whatever the task type. */
package com.mm.mmutil.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mmutil-task");
        t.setDaemon(true);
        return t;
    });

    private ThreadUtils() {
    }

    public static void execute(int type, Runnable task) {
        POOL.execute(task);
    }
}
