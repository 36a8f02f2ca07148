/*
 * Each instance starts a fixed pool of four threads made by PoolThreadFactory.
 */
package app.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.BitmapTinter;

public final class BackgroundExecutor extends BitmapTinter {

    private final Object lock = new Object();

    private final ExecutorService executor = Executors.newFixedThreadPool(4, new PoolThreadFactory());

}
