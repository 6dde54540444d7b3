package org.telegram.messenger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A named background thread that runs its runnables one after another, in order. */
public class DispatchQueue {

    private final ExecutorService executor;

    public DispatchQueue(final String threadName) {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, threadName);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void postRunnable(Runnable runnable) {
        executor.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                FileLog.e(e);
            }
        });
    }
}
