// Stands in for the host platform.
package com.zalmevel.common.threadPool;

import com.zalmevel.common.threadPool.entity.LocalRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the host platform: runs tasks in the background on a shared pool (daemon threads).
 */
public class ThreadPoolUtil {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "host-pool");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(LocalRunnable task) {
        POOL.execute(task);
    }
}
