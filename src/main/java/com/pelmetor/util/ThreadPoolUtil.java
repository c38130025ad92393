/*
 * Runs submitted tasks on one shared pool of three threads; extra tasks wait in the pool's queue.
 */
package com.pelmetor.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work off the main thread.
 */
public class ThreadPoolUtil {
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static void execute(Runnable task) {
        pool.execute(task);
    }
}
