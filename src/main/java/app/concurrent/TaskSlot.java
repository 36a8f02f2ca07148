/*
 * Runs one Task at most once through execute while setTask may replace it from another thread,
 * with every field read and written under the instance monitor. setTask waits until a run in
 * progress ends, and a task set after execute has already claimed the slot runs at once on the
 * setter's thread.
 */
package app.concurrent;

public final class TaskSlot {
    private boolean cancelled;
    private boolean running;
    private Task task;

    public final void execute() {
        Task taskToRun;
        // Claiming cancelled under the lock lets only the first execute call run the task; the run
        // itself happens outside the lock.
        synchronized (this) {
            if (this.cancelled) {
                return;
            }
            this.cancelled = true;
            this.running = true;
            taskToRun = this.task;
        }
        if (taskToRun != null) {
            try {
                taskToRun.run();
            } catch (Throwable th) {
                // Clearing running and notifying before rethrowing keeps a waiting setTask from
                // blocking forever after a failed run.
                synchronized (this) {
                    this.running = false;
                    notifyAll();
                }
                throw th;
            }
        }
        synchronized (this) {
            this.running = false;
            notifyAll();
        }
    }

    public final void setTask(Task newTask) {
        synchronized (this) {
            // Wait until a running task has finished before replacing it.
            while (this.running) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
            if (this.task == newTask) {
                return;
            }
            this.task = newTask;
            // Example: execute ran while task was null, so cancelled is true; setTask(t) stores t
            // and then calls t.run() below.
            if (!this.cancelled || newTask == null) {
                return;
            }
        }
        newTask.run();
    }
}
