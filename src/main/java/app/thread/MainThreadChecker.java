/*
 * Lazily created singleton that tells whether the calling thread is the main looper's thread.
 */
package app.thread;

import android.os.Looper;

import app.util.BitmapTinter;

public final class MainThreadChecker extends BitmapTinter {

    private static volatile MainThreadChecker instance = null;

    private BackgroundExecutor backgroundExecutor = new BackgroundExecutor();

    private MainThreadChecker() {
        // private constructor
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a finished instance,
     * and the lock ensures only one is created.
     */
    public static MainThreadChecker getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (MainThreadChecker.class) {
            if (instance == null) {
                instance = new MainThreadChecker();
            }
        }
        return instance;
    }

    public final boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
