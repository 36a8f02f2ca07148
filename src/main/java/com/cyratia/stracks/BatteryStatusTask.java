/*
 * Runnable that asks the service for one Bluetooth sensor's battery level by sending a bt_status
 * command with a sensor tag and "battery". The kind picks the sensor. Kinds 0, 1 and 3 send at
 * once, while kinds 2, 4, 5 and any other kind send only when that sensor's connect state in
 * sTracksInit is 2.
 */
package com.cyratia.stracks;

final class BatteryStatusTask implements Runnable {
   final DeviceMessageReceiver owner;
   public final int kind;

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            this.owner.tracks.sendServiceCommand("bt_status", "hrt", "battery");
            return;
         case 1:
            this.owner.tracks.sendServiceCommand("bt_status", "pwr", "battery");
            return;
         case 2:
            sTracksInit sTracksInit = this.owner.tracks;
            // Kinds 1 and 2 send the same pwr command, but kind 2 first checks the connect state;
            // with any state other than 2 this run does nothing.
            if (sTracksInit.bt_power_connect_state == 2) {
               sTracksInit.sendServiceCommand("bt_status", "pwr", "battery");
               return;
            }
            return;
         case 3:
            this.owner.tracks.sendServiceCommand("bt_status", "cad", "battery");
            return;
         case 4:
            sTracksInit sTracksInit2 = this.owner.tracks;
            if (sTracksInit2.bt_cadence_connect_state == 2) {
               sTracksInit2.sendServiceCommand("bt_status", "cad", "battery");
               return;
            }
            return;
         case 5:
            sTracksInit sTracksInit3 = this.owner.tracks;
            if (sTracksInit3.bt_temp_connect_state == 2) {
               sTracksInit3.sendServiceCommand("bt_status", "tmp", "battery");
               return;
            }
            return;
         // Every kind above 5 lands here and queries the fit sensor.
         default:
            sTracksInit sTracksInit4 = this.owner.tracks;
            if (sTracksInit4.bt_fitness_connect_state == 2) {
               sTracksInit4.sendServiceCommand("bt_status", "fit", "battery");
               return;
            }
            return;
      }
   }

   public BatteryStatusTask(DeviceMessageReceiver deviceMessageReceiver, int i) {
      this.kind = i;
      this.owner = deviceMessageReceiver;
   }
}
