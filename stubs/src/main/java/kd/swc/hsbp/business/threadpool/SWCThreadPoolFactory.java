/* Stand-in for the payroll platform's thread pools: one pool of daemon threads for each use. */
package kd.swc.hsbp.business.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Two cached daemon-thread pools, built at class load; threads are named use-1, use-2, and so on.
 */
public final class SWCThreadPoolFactory {
    private static final ExecutorService EXPORT_PREPARE = pool("swc-export-prepare");
    private static final ExecutorService EXPORT_HANDDATA = pool("swc-export-handdata");

    private SWCThreadPoolFactory() {
    }

    private static ExecutorService pool(String name) {
        AtomicInteger count = new AtomicInteger();
        return Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public static ExecutorService getExportPrepareThreadPool() {
        return EXPORT_PREPARE;
    }

    public static ExecutorService getExportHanddataThreadPool() {
        return EXPORT_HANDDATA;
    }
}
