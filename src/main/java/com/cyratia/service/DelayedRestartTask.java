/*
 * Runnable that waits two seconds, then asks the owner's target, which must be a DataService, to
 * detect ANT plugins, even when interrupted.
 */
package com.cyratia.service;

final class DelayedRestartTask implements Runnable {
    final ServiceTask owner;

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        ((DataService) owner.target).detectAntPlugins();
    }

    DelayedRestartTask(ServiceTask owner) {
        this.owner = owner;
    }
}
