/*
 * Runnable that calls BikeController.access$000 on the controller it was built with, each time run
 * is called.
 */
package app.sensor.power;

final class ControllerAccessTask implements Runnable {
    final BikeController controller;

    ControllerAccessTask(BikeController c) {
        this.controller = c;
    }

    @Override
    public final void run() {
        BikeController.access$000(this.controller);
    }
}
