/*
 * Background job that optionally waits four seconds, then plays one of three sound events chosen
 * by the command value. Commands other than 0, 1 or 2 play nothing.
 */
package com.cyratia.service;

import app.stats.BackgroundTask;

final class DelayedCommandTask extends BackgroundTask {
    final int command;
    final boolean delay;
    final DataService service;

    @Override
    public void doWork() {
        if (this.delay) {
            try {
                // If the wait is interrupted, it ends early and the sound still plays.
                Thread.sleep(4000);
            } catch (InterruptedException unused) {
            }
        }

        if (this.command == 0) {
            service.playSoundEvent(11);
        }

        if (this.command == 1) {
            service.playSoundEvent(12);
        }

        if (this.command == 2) {
            service.playSoundEvent(13);
        }
    }

    DelayedCommandTask(DataService service, boolean delay, int command) {
        this.service = service;
        this.delay = delay;
        this.command = command;
    }
}
