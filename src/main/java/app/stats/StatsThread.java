/*
 * Worker thread that tags its network traffic statistics with tag 1, then runs the owning
 * BackgroundTask's doWork on this thread.
 */
package app.stats;

import android.net.TrafficStats;

final class StatsThread extends Thread {
    final BackgroundTask owner;

    @Override
    public final void run() {
        TrafficStats.setThreadStatsTag(1);
        this.owner.doWork();
    }

    StatsThread(BackgroundTask task) {
        super();
        this.owner = task;
    }
}
