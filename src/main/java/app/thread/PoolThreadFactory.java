package app.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the background pool's threads, numbered in order of creation.
 */
final class PoolThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public final Thread newThread(Runnable runnable) {
        // Numbers start at 1. AtomicInteger keeps them unique when threads are made at the same
        // time.
        return new Thread(runnable, "background-" + count.incrementAndGet());
    }
}
