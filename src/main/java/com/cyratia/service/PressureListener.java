/*
 * Smooths barometer readings with a moving average over gpsAltBuffer and stores the mean in
 * DataService.pressure, but only while useGpsAltitude is off.
 */
package com.cyratia.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

// Barometer pressure listener
final class PressureListener implements SensorEventListener {
    final DataService service;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Type 6 is Sensor.TYPE_PRESSURE.
        if (event.sensor.getType() == 6) {
            float f = event.values[0];

            if (! service.useGpsAltitude) {
                // Save last pressure values.
                int index = service.gpsAltIndex % service.gpsAltBuffer.length;
                // The running sum swaps out the oldest reading, so no loop is needed. With a
                // buffer of 4, pressure is first set on the fourth reading and then follows the
                // last four.
                service.gpsAscentSum += f - service.gpsAltBuffer[index];
                service.gpsAltBuffer[index] = f;
                service.gpsAltIndex++;
                
                // Calculate average smoothed pressure if buffer is full
                if (service.gpsAltIndex >= service.gpsAltBuffer.length) {
                    service.pressure = service.gpsAscentSum / service.gpsAltBuffer.length;
                }
            }
        }
    }

    PressureListener(DataService service) {
        this.service = service;
    }
}
