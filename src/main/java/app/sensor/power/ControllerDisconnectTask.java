/*
 * Runnable that calls BikeController.handleDisconnect on the controller it was built with, each
 * time it runs.
 */
package app.sensor.power;

final class ControllerDisconnectTask implements Runnable {
    final BikeController controller;

    ControllerDisconnectTask(BikeController c) {
        this.controller = c;
    }

    @Override
    public final void run() {
        BikeController.handleDisconnect(this.controller);
    }
}
