package core.common.network;

import com.drateto.network.http.HttpTask;

/** Runs HTTP tasks off the main thread (a pool shared by the login flow's requests). */
public final class HttpExecutor {

    private static final java.util.concurrent.ExecutorService POOL =
            java.util.concurrent.Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "http-executor");
                    t.setDaemon(true);
                    return t;
                }
            });

    private HttpExecutor() {
    }

    public static void execute(HttpTask task) {
        POOL.execute(task);
    }
}
