// Stands in for the host platform.
package com.zalmevel.common.threadPool.entity;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform: a task for the thread pool; its work is execute(), and a failure of
 * it is logged.
 */
public abstract class LocalRunnable implements Runnable {

    public abstract void execute() throws Exception;

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error("background task failed", e);
        }
    }
}
