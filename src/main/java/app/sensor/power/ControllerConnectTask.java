/*
 * Runnable that calls BikeController.handleConnect on the controller it was built with, each time
 * it runs.
 */
package app.sensor.power;

final class ControllerConnectTask implements Runnable {
    final BikeController controller;

    ControllerConnectTask(BikeController c) {
        this.controller = c;
    }

    @Override
    public final void run() {
        BikeController.handleConnect(this.controller);
    }
}
