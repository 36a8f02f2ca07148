package app.concurrent;

/**
 * The work a TaskSlot runs.
 */
public interface Task {
    void run();
}
