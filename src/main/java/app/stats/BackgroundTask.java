package app.stats;

/**
 * Each task owns exactly one thread, which can be started only once.
 */
public abstract class BackgroundTask {
    Thread worker;

    public abstract void doWork();

    public BackgroundTask() {
        this.worker = new StatsThread(this);
    }

    /**
     * Must be called before launch(), because setDaemon throws on a started thread.
     */
    public final void markDaemon() {
        this.worker.setDaemon(true);
    }

    public final void launch() {
        this.worker.start();
    }

    // Callers start a task as start() or execute() as well as launch().
    public final void start() {
        launch();
    }

    public final void execute() {
        launch();
    }
}
