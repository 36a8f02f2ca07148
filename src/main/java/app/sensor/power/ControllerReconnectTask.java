/*
 * Runnable that calls BikeController.handleReconnect on the controller it was built with, each
 * time it runs.
 */
package app.sensor.power;

final class ControllerReconnectTask implements Runnable {
    final BikeController controller;

    ControllerReconnectTask(BikeController c) {
        this.controller = c;
    }

    @Override
    public final void run() {
        BikeController.handleReconnect(this.controller);
    }
}
