/*
 * Receives broadcasts from the tracking service and copies what they carry into the shared tracks
 * object, which holds all state; the receiver keeps none of its own. There are three actions: a
 * track command that can start recording, device messages sent to one branch per sensor type by
 * the device string, and trackpoint updates. Sensor branches update connection state, call
 * saveConfig on connect, refresh the sensor scanner dialog when it shows the matching filter, and
 * post BatteryStatusTask runnables on tracks.handler. Trackpoint handling updates course,
 * barometer, heart rate and power fields first, then builds a Location for updateSensorState and
 * finally calls onTimerTick.
 */
package com.cyratia.stracks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;

import java.io.File;

  // implements the receiver for device messages
  final class DeviceMessageReceiver extends BroadcastReceiver {

    /**
     * Keeps the activity so every branch of onReceive can read and write its fields and call its
     * methods.
     */
    DeviceMessageReceiver(sTracksActivity tracks) {
      super();
      this.tracks = tracks;

    }
    /**
     * The single target of all state changes; the handler, sensorScanner, mapOverlay and
     * known-device lists are all reached through it.
     */
    final sTracksInit tracks;

    /**
     * Dispatches on the intent action by string comparison; an action matching none of the three
     * strings is ignored.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
      // While a track is loading, every broadcast is dropped, so no field changes and no timer
      // tick happens until loading finishes.
      if(tracks.loadingTrack) {
        return;
      }
      String action = intent.getAction();

      if (action.equals("sTracks_Provider_Track_Cmd")) {
        // Only the value "start" acts; a missing or other value is ignored, and the return keeps
        // the command away from the later action checks.
        String newValue = intent.getStringExtra("value");
        if (newValue != null && newValue.equals("start")) {
          tracks.startRecording();
        }
        return;
      }
      
      if (action.equals("STRACKS_UPDATE_DEVICE_MESSAGE")) {

        String device  = intent.getStringExtra("device");
        String devName = intent.getStringExtra("name");
        String msg   = intent.getStringExtra("msg");
        String value = intent.getStringExtra("val");
        
        // The empty entry separates each device message from the one before it in the log.
        tracks.logMessage("");
        tracks.logMessage("UPDATE_DEVICE_MESSAGE");
        tracks.logMessage("device: " + device);
        // The name line is logged only when the sender supplied a non-empty name.
        if(!devName.equals("")) tracks.logMessage("name:   " + devName);
        tracks.logMessage("msg:    " + msg);
        tracks.logMessage("value:  " + value);
          
        if(device.equals("network")) {
          // network availability is evaluated but not stored
          if(value.equals("wifi")) {
              msg.equals("available");
          } else if(value.equals("mobile")) {
              msg.equals("available");
          } 
             
        } else if(device.equals("gps")) {
          // The fix flag is true only for the message "available"; any other message for this
          // device clears it.
          tracks.hasGpsFix = msg.equals("available");
          
        } else if(device.equals("bt_log")) {
          // For this device the name extra is used as a file path, and the file is opened in the
          // viewer.
          File BT_LOG = new File(devName);
          tracks.openFileViewer(BT_LOG);
        }
        
        // HEART RATE DEVICE MESSAGES
        else if(device.equals("bt_hrate")) {

          if(msg.equals("error")) {
            // An error message only shows a status; the connection state is left as it was.
            tracks.showStatus("Error: " + value);
          }
          if(msg.equals("connected")) {
            // Connected sets state 0, the same value as disconnected; the stored name and address
            // are what differ between the two. State 1 is set for unavailable and state 2 for
            // available.
            tracks.bt_hrate_connect_state = 0;
            tracks.BT_hr_name = tracks.bt_hrate_connect_name = devName;
            tracks.bt_hrate_connect_address   = value;
            // The new name and address are set before saveConfig(true) is called, so the call sees
            // them.
            tracks.saveConfig( true);
          }
          if(msg.equals("available")) {
            tracks.bt_hrate_connect_state = 2;
            Handler timerHandler = tracks.handler;
            // Each available message posts one more BatteryStatusTask on the shared handler, with
            // this receiver and index 0, to run 2.5 seconds later; the index differs in each
            // branch that posts one.
            timerHandler.postDelayed(new BatteryStatusTask( this, 0), 2500);  
          }
          if(msg.equals("unavailable")) {
            tracks.bt_hrate_connect_state = 1;
          }
          if(msg.equals("disconnected")) {
            tracks.bt_hrate_connect_state = 0;
            // The chained assignment clears the short name and the address, while
            // bt_hrate_connect_name keeps the last connected name.
            tracks.BT_hr_name = tracks.bt_hrate_connect_address = "";
            tracks.BT_hr_connState = "";
          }
          if(msg.equals("battery")) {
            tracks.BT_hr_connState = value;
          }
          // update dialog - if visible
          if(tracks.sensorScanner != null && tracks.sensorScanner.getSensorFilter().equals("hrt")) {
            // The dialog is refreshed only when it exists and its filter is "hrt", so messages for
            // other sensors never overwrite what it shows.
            tracks.sensorScanner.setTitle(tracks.bt_hrate_connect_name);
            tracks.sensorScanner.setSubtitle(tracks.bt_hrate_connect_address);
            tracks.sensorScanner.setState(tracks.bt_hrate_connect_state);
            tracks.sensorScanner.setBatteryText(tracks.BT_hr_connState);
            tracks.sensorScanner.refreshUi();
          }
        }
    
        // POWER DEVICE MESSAGES
        else if(device.equals("bt_power")) {
          String message = "";
          // Colors are ARGB ints: 0xFF0000AA is opaque dark blue and 0xFFFF0000 is opaque red. The
          // message stays empty unless a calibration result arrives.
          int messageColor = 0xFF0000AA;

          if(msg.equals("connected")) {
            tracks.bt_power_connect_state = 0;
            tracks.bt_power_connect_name = tracks.BT_pwr_name = devName;
            tracks.bt_power_connect_address      = value;
            tracks.saveConfig( true);
          }
          if(msg.equals("unavailable")) {
            tracks.bt_power_connect_state = 1;
          }
          if(msg.equals("available")) {
            tracks.bt_power_connect_state = 2;
            Handler timerHandler = tracks.handler;
            timerHandler.postDelayed(new BatteryStatusTask( this, 1), 2500);  
          }
          if(msg.equals("disconnected")) {
            tracks.bt_power_connect_state = 0;
            tracks.BT_pwr_name = tracks.bt_power_connect_address = "";
            tracks.BT_pwr_connState = "";
          }
          if(msg.equals("battery")) {
            tracks.BT_pwr_connState = value;
          }
          if(msg.equals("calibration")) {
            // Three outcomes come from the value: "1A00" does not start with "20" and shows not
            // available, "200C02" starts with "20" but is not "200C01" and shows failed, and only
            // "200C01" shows success.
            if(!value.startsWith("20")) {
              messageColor = 0xFFFF0000;
              message = "Calibration not available.";      
            } else if (!value.equals("200C01")) {
              messageColor = 0xFFFF0000;
              message = "Calibration failed  (" + value + ")";
            } else {
              messageColor = 0xFF0000AA;
              message = "Calibration Success  (" + value + ")";
            }
          }
          
          // update dialog if it is visible
          if(tracks.sensorScanner != null && tracks.sensorScanner.getSensorFilter().equals("pwr")) {
            // The message is set on every refresh, so a non-calibration message passes empty text
            // with the default color.
            tracks.sensorScanner.setMessage(message, messageColor);
            tracks.sensorScanner.setTitle(tracks.bt_power_connect_name);
            tracks.sensorScanner.setSubtitle(tracks.bt_power_connect_address);
            tracks.sensorScanner.setState(tracks.bt_power_connect_state);
            tracks.sensorScanner.setBatteryText(tracks.BT_pwr_connState);
            tracks.sensorScanner.refreshUi();
            
            Handler timerHandler = tracks.handler;
            // Unlike the available case, this posts index 2 after 2 seconds, once for every power
            // message while the power dialog is visible.
            timerHandler.postDelayed(new BatteryStatusTask( this, 2), 2000);
          }
        }
        
        // CADENCE DEVICE MESSAGES
        else if(device.equals("bt_cadence")) {

          if(msg.equals("connected")) {
            tracks.bt_cadence_connect_state = 0;
            // Only the short name is set here, and the dialog title below reads that field rather
            // than a connect-name field.
            tracks.BT_cad_name = devName;
            tracks.bt_cadence_connect_address   = value;
            tracks.saveConfig( true);
          }
          if(msg.equals("available")) {
            tracks.bt_cadence_connect_state = 2;
            Handler timerHandler = tracks.handler;
            timerHandler.postDelayed(new BatteryStatusTask( this, 3), 2500);  
          }
          if(msg.equals("unavailable")) {
            tracks.bt_cadence_connect_state = 1;
          }
          if(msg.equals("disconnected")) {
            tracks.bt_cadence_connect_state = 0;
            // Disconnect clears the address and battery text but keeps BT_cad_name, so the dialog
            // still shows the last name.
            tracks.bt_cadence_connect_address = "";
            tracks.BT_cad_connState = "";
          }
          if(msg.equals("battery")) {
            tracks.BT_cad_connState = value;
          }
          // update dialog - if visible
          if(tracks.sensorScanner != null && tracks.sensorScanner.getSensorFilter().equals("cad")) {
            tracks.sensorScanner.setTitle(tracks.BT_cad_name);
            tracks.sensorScanner.setSubtitle(tracks.bt_cadence_connect_address);
            tracks.sensorScanner.setState(tracks.bt_cadence_connect_state);
            tracks.sensorScanner.setBatteryText(tracks.BT_cad_connState);
            tracks.sensorScanner.refreshUi();
            
            Handler timerHandler = tracks.handler;
            // Index 4 is posted after 2 seconds for every cadence message while the cadence dialog
            // is visible, in addition to index 3 on available.
            timerHandler.postDelayed(new BatteryStatusTask( this, 4), 2000);
          }
        }
       
        // TEMPERATURE DEVICE MESSAGES
        else if(device.equals("bt_temperature")) {

          if(msg.equals("connected")) {
            tracks.bt_temp_connect_state = 0;
            tracks.BT_tmp_name = devName;
            tracks.bt_temp_connect_address   = value;
            tracks.saveConfig( true);
          }
          if(msg.equals("available")) {
            // Unlike heart rate, power and cadence, available schedules no battery task here; only
            // the visible dialog below posts one.
            tracks.bt_temp_connect_state = 2;
          }
          if(msg.equals("unavailable")) {
            tracks.bt_temp_connect_state = 1;
          }
          if(msg.equals("disconnected")) {
            tracks.bt_temp_connect_state = 0;
            tracks.bt_temp_connect_address = "";
            tracks.BT_tmp_connState = "";
          }
          if(msg.equals("battery")) {
            tracks.BT_tmp_connState = value;
          }
          // update dialog - if visible
          if(tracks.sensorScanner != null && tracks.sensorScanner.getSensorFilter().equals("tmp")) {
            tracks.sensorScanner.setTitle(tracks.BT_tmp_name);
            tracks.sensorScanner.setSubtitle(tracks.bt_temp_connect_address);
            tracks.sensorScanner.setState(tracks.bt_temp_connect_state);
            tracks.sensorScanner.setBatteryText(tracks.BT_tmp_connState);
            tracks.sensorScanner.refreshUi();
            
            Handler timerHandler = tracks.handler;
            // Index 5 is posted after 2 seconds for every temperature message while the dialog
            // filter is "tmp".
            timerHandler.postDelayed(new BatteryStatusTask( this, 5), 2000);
          }
        }

        // FITNESS DEVICE MESSAGES
        else if(device.equals("bt_fitness")) {

          if(msg.equals("connected")) {
            tracks.bt_fitness_connect_state = 0;
            // Connect stores the short name and address, resets state to 0 and calls saveConfig,
            // as in the other Bluetooth branches.
            tracks.BT_fit_name = devName;
            tracks.bt_fitness_connect_address   = value;
            tracks.saveConfig( true);
          }
          if(msg.equals("available")) {
            tracks.bt_fitness_connect_state = 2;
          }
          if(msg.equals("unavailable")) {
            tracks.bt_fitness_connect_state = 1;
          }
          if(msg.equals("disconnected")) {
            tracks.bt_fitness_connect_state = 0;
            tracks.bt_fitness_connect_address = "";
            tracks.BT_fit_connState = "";
          }
          if(msg.equals("battery")) {
            tracks.BT_fit_connState = value;
          }
          // update dialog - if visible
          if(tracks.sensorScanner != null && tracks.sensorScanner.getSensorFilter().equals("fit")) {
            tracks.sensorScanner.setTitle(tracks.BT_fit_name);
            tracks.sensorScanner.setSubtitle(tracks.bt_fitness_connect_address);
            tracks.sensorScanner.setState(tracks.bt_fitness_connect_state);
            tracks.sensorScanner.setBatteryText(tracks.BT_fit_connState);
            tracks.sensorScanner.refreshUi();

            Handler timerHandler = tracks.handler;
            // Index 6 is posted after 2.5 seconds for every fitness message while the dialog
            // filter is "fit".
            timerHandler.postDelayed(new BatteryStatusTask( this, 6), 2500);
          }
        }

        // HEART RATE DEVICE MESSAGES
        else if(device.equals("ant_hrate")) {
          
          if(msg.equals("stopped")) {
            // For ANT devices state 0 follows stopped or disconnected, 1 follows scanning and 2
            // follows connected.
            tracks.ANT_hr_state = 0;
            tracks.ANT_hr_name = "";
            tracks.ANT_hr_known.clear();

            // Only these two reasons set the shared antState to 0; any other stop reason only
            // resets this sensor.
            if(value.equals("DEPENDENCY_NOT_INSTALLED") || value.equals("ADAPTER_NOT_DETECTED")) {
              tracks.antState = 0;
              tracks.logMessage("hr: ant_available = 0");
            }
          }
          if(msg.equals("scanning")) {
            tracks.ANT_hr_name = "";
            // A new scan starts an empty known-device list, which device messages then fill.
            tracks.ANT_hr_known.clear();
            tracks.ANT_hr_state = 1;
          }
          if(msg.equals("device")) {
            // Every reported device is added, even if already present, since add is called without
            // a check.
            tracks.ANT_hr_known.add(devName);
            if(!tracks.ant_hrate_connect_name.equals(devName)) {
              // The counter is shared by all four ANT branches, so the status appears only for the
              // device that finds it at zero. A name equal to the configured connect name does not
              // count.
              if(tracks.newAntDeviceCount++ == 0) tracks.showStatus("New ANT+ Devices");
            }
          }
          if(msg.equals("connected")) {
            tracks.ANT_hr_state = 2;
            tracks.ANT_hr_name = tracks.ant_hrate_connect_name = devName;
            // For ANT the value extra carries the connection state text, not an address as in the
            // Bluetooth branches.
            tracks.ANT_hr_conn_state = value;
            tracks.saveConfig( true);
            
            // If the connection arrived without a scan, the connected name is added so the list is
            // never empty while connected.
            if(tracks.ANT_hr_known.isEmpty()) {
              tracks.ANT_hr_known.add(devName);
            }
          }
          // Stopped matches both this check and the one above; both set the same state and name,
          // so the order does not matter.
          if(msg.equals("disconnected") || msg.equals("stopped")) {
            tracks.ANT_hr_state = 0;
            tracks.ANT_hr_name = "";
          }
          if(msg.equals("state")) {
            tracks.ANT_hr_conn_state = value;
          }
          if(msg.equals("battery")) {
            tracks.ANT_hr_connState = value;
          } 

          // The panel is refreshed after every heart rate message, including message types none of
          // the checks above match.
          tracks.refreshHrPanel();
        }
    
        // POWER DEVICE MESSAGES
        else if(device.equals("ant_power")) {

          if(msg.equals("stopped")) {
            tracks.ANT_pwr_state = 0;
            tracks.ANT_pwr_name = "";
            tracks.ANT_pwr_known.clear();
            
            // Same availability rule as for heart rate; the log line prefix tells which sensor
            // reported it.
            if(value.equals("DEPENDENCY_NOT_INSTALLED") || value.equals("ADAPTER_NOT_DETECTED")) {
              tracks.antState = 0;
              tracks.logMessage("pwr: ant_available = 0");
            }
          }
          if(msg.equals("scanning")) {
            tracks.ANT_pwr_known.clear();
            tracks.ANT_pwr_name = "";
            tracks.ANT_pwr_state = 1;
          }
          if(msg.equals("device")) {
            tracks.ANT_pwr_known.add(devName);
            if(!tracks.ant_power_connect_name.equals(devName)) {
              // Shares newAntDeviceCount with the other ANT branches, so a new power device after
              // a new heart rate device shows no second status.
              if(tracks.newAntDeviceCount++ == 0) tracks.showStatus("New ANT+ Devices"); 
            }
          }
          if(msg.equals("connected")) {
            tracks.ANT_pwr_state = 2;
            tracks.ANT_pwr_name = tracks.ant_power_connect_name = devName;
            tracks.ANT_pwr_conn_state = value;
            tracks.saveConfig( true);

            if(tracks.ANT_pwr_known.isEmpty()) {
              tracks.ANT_pwr_known.add(devName);
            }
          }
          if(msg.equals("disconnected") || msg.equals("stopped")) {
            tracks.ANT_pwr_state = 0;
            tracks.ANT_pwr_name = "";
          }
          if(msg.equals("battery")) {
            tracks.ANT_pwr_connState = value;
          } 
          if(msg.equals("calibration")) {
            // Calibration and auto zero replies are only shown as status text; no field stores
            // them.
            tracks.showStatus("Manual Calibration: " + value); 
          }
          if(msg.equals("auto_zero_on")) {
            tracks.showStatus("Auto Zero On: " + value); 
          }
          if(msg.equals("auto_zero_off")) {
            tracks.showStatus("Auto Zero Off: " + value); 
          }
          if(msg.equals("state")) {
            tracks.ANT_pwr_conn_state = value;
          } 

          // Runs after every power message so the panel matches the fields set above.
          tracks.refreshPwrPanel();
        }
    
        // CADENCE DEVICE MESSAGES
        else if(device.equals("ant_cadence")) {
 
          if(msg.equals("stopped")) {
            tracks.ANT_cad_state = 0;
            tracks.ANT_cad_name = "";
            tracks.ANT_cad_known.clear();
            
            // Same stop handling as the other ANT sensors; only the log prefix differs.
            if(value.equals("DEPENDENCY_NOT_INSTALLED") || value.equals("ADAPTER_NOT_DETECTED")) {
              tracks.antState = 0;
              tracks.logMessage("cad: ant_available = 0");
            }
          }
          if(msg.equals("scanning")) {
            tracks.ANT_cad_name = "";
            tracks.ANT_cad_known.clear();
            tracks.ANT_cad_state = 1;
          }
          if(msg.equals("device")) {
            tracks.ANT_cad_known.add(devName);
            if(!tracks.ant_cadence_connect_name.equals(devName)) { 
              if(tracks.newAntDeviceCount++ == 0) tracks.showStatus("New ANT+ Devices");
            }
          }
          if(msg.equals("connected")) {
            tracks.ANT_cad_state = 2;
            tracks.ANT_cad_name = tracks.ant_cadence_connect_name = devName;
            tracks.ANT_cad_conn_state = value;
            tracks.saveConfig( true);
            
            // Ensures a connected cadence sensor appears in the known list when no scan preceded
            // the connection.
            if(tracks.ANT_cad_known.isEmpty()) {
              tracks.ANT_cad_known.add(devName);
            }
          }
          if(msg.equals("disconnected") || msg.equals("stopped")) {
            tracks.ANT_cad_state = 0;
            tracks.ANT_cad_name = "";
          }
          if(msg.equals("state")) {
            tracks.ANT_cad_conn_state = value;
          }
          if(msg.equals("battery")) {
            tracks.ANT_cad_connState = value;
          } 
          
          // Runs after every cadence message, whatever its type.
          tracks.refreshCadPanel();
        }
       
        // TEMPERATURE DEVICE MESSAGES
        else if(device.equals("ant_temperature")) {

          if(msg.equals("stopped")) {
            tracks.ANT_temp_state = 0;
            tracks.ANT_temp_name = "";
            tracks.ANT_temp_known.clear();
            
            // Same stop handling; any of the four ANT branches can set antState to 0.
            if(value.equals("DEPENDENCY_NOT_INSTALLED") || value.equals("ADAPTER_NOT_DETECTED")) {
              tracks.antState = 0;
              tracks.logMessage("temp: ant_available = 0");
            }
          }
          if(msg.equals("scanning")) {
            tracks.ANT_temp_name = "";
            tracks.ANT_temp_known.clear();
            tracks.ANT_temp_state = 1;
          }
          if(msg.equals("device")) {
            tracks.ANT_temp_known.add(devName);
            if(!tracks.ant_temp_connect_name.equals(devName)) {  
              if(tracks.newAntDeviceCount++ == 0) tracks.showStatus("New ANT+ Devices");
            }
          }
          if(msg.equals("connected")) {
            tracks.ANT_temp_state = 2;
            tracks.ANT_temp_name = tracks.ant_temp_connect_name = devName;
            tracks.ANT_temp_conn_state = value;
            tracks.saveConfig( true);
            
            // Ensures a connected temperature sensor appears in the known list when no scan
            // preceded the connection.
            if(tracks.ANT_temp_known.isEmpty()) {
              tracks.ANT_temp_known.add(devName);
            }
          }
          if(msg.equals("disconnected") || msg.equals("stopped")) { 
            tracks.ANT_temp_state = 0;
            tracks.ANT_temp_name = "";
          }
          if(msg.equals("state")) {
            tracks.ANT_temp_conn_state = value;
          }
          if(msg.equals("battery")) {
            tracks.ANT_temp_connState = value;
          } 
          
          // Runs after every temperature message, whatever its type.
          tracks.refreshTempPanel();
        }
      }
      
      else if (action.equals("STRACKS_UPDATE_TRACKPOINT")) {
        
        // track update
        long   timestamp     = intent.getLongExtra("time", 0);
        double longitude     = intent.getDoubleExtra("lon", 0);
        double latitude      = intent.getDoubleExtra("lat", 0);
        double altitude      = intent.getDoubleExtra("alt", 0);
        float  odometer      = intent.getFloatExtra("dst", 0);
        float  speed         = intent.getFloatExtra("spd", 0);
        // Accuracy defaults to -1 when absent instead of 0, and the value is passed into the
        // Location below unchanged.
        float  accuracy      = intent.getFloatExtra("acc", -1);

        // crs 
        tracks.courseLon  = intent.getDoubleExtra("crs_lon", 0);
        // Course fields are overwritten on every trackpoint; absent extras become 0.
        tracks.courseLat   = intent.getDoubleExtra("crs_lat", 0);
        tracks.courseDist = intent.getDoubleExtra("crs_dst", 0);
        tracks.courseAscent = intent.getDoubleExtra("crs_asc", 0);
        
        // recalculated - based on updated track service values
        tracks.courseDistLeft = tracks.initialCourseDistance - tracks.courseDist;
        // Remaining values are initial totals minus progress: with an initial course distance of
        // 42000 and a course distance of 12500, courseDistLeft becomes 29500. Ascent works the
        // same way.
        tracks.courseAscentLeft = tracks.initialCourseAscent - tracks.courseAscent;
        // -9999 marks a missing closest distance.
        tracks.courseClosestDist = intent.getDoubleExtra("crs_closest_dst", -9999);
     
        // update track overlay marker
        if((tracks.currentLocation != null) && (tracks.courseLon != 0) && (tracks.courseLat != 0)) {
          // The target marker exists only with a current location and both course coordinates
          // non-zero; otherwise it is null, which also clears the overlay target.
          tracks.courseLocation = new Location("GPS");
          tracks.courseLocation.setLatitude(tracks.courseLat);
          tracks.courseLocation.setLongitude(tracks.courseLon);
        } else {
          tracks.courseLocation = null;
        }
        if(tracks.mapOverlay != null) 
          tracks.mapOverlay.setTargetLocation(tracks.courseLocation);

      
        // extra points
        tracks.pressure = intent.getFloatExtra("prs", 0);
        tracks.pressureSeaLevel = intent.getFloatExtra("prsnn", 0);
        // A calibration count of 0 when absent never exceeds the stored count, so only a rise adds
        // a point.
        int newCalibration = intent.getIntExtra("cali", 0);
        if(newCalibration > tracks.baroCalibration) {
          tracks.baroCalibration = newCalibration;
          // The extra point is the current location at the time the calibration count rises, added
          // only when both location and overlay exist.
          if(tracks.currentLocation != null && tracks.mapOverlay != null) tracks.mapOverlay.addExtraPoint(tracks.currentLocation);
        }
        
        // sensor state
        double gpsAltitude = intent.getDoubleExtra("gps_alt", -9999);
        // -9999 is the default for each missing altitude and distance, passed through unchanged to
        // updateSensorState.
        double srtmAltitude = intent.getDoubleExtra("srtm3_alt", -9999);
        double srtmDistance = intent.getDoubleExtra("srtm3_dist", -9999);
        double baroDistance = intent.getDoubleExtra("home_dist", -9999);
        double baroAltitude = intent.getDoubleExtra("baro_alt", -9999);
        float  gpsSpeed = intent.getFloatExtra("speed", 0);
        float  gpsHeading  = intent.getFloatExtra("heading", 0);

        // sensor values for dashboard
       float temperature = intent.getFloatExtra("temp", -100); 
       // -100 serves as both the absent default and the unset minimum: the first reading, such as
       // 18.5, replaces a minimum of -100 even though it is larger.
       if(temperature > -100) {
          tracks.temperature = temperature;
          if(tracks.temperature > tracks.maxTemperature) tracks.maxTemperature = tracks.temperature;
          if(tracks.temperature < tracks.minTemperature || tracks.minTemperature == -100) tracks.minTemperature = tracks.temperature;
        } 

       int heartrate = intent.getIntExtra("hrt", 0);
       // The default 0 passes this check, so a trackpoint without heart rate sets heartRate to 0;
       // a minimum of 0 counts as unset and is replaced by the next reading.
       if(heartrate >= 0) {
          tracks.heartRate = heartrate;
          if(tracks.heartRate > tracks.maxHeartrate) tracks.maxHeartrate = tracks.heartRate;
          if(tracks.heartRate < tracks.minHeartrate || tracks.minHeartrate == 0) tracks.minHeartrate = tracks.heartRate;
        }
        
        tracks.hrvThreshold = intent.getIntExtra("hrvt", 0);
        tracks.hrvArtefacts = intent.getIntExtra("artefacts", 0); 
        float heartrateReserve = intent.getFloatExtra("hrr", 0);
        // Same min and max rule as heart rate, with 0 counting as an unset minimum.
        if(heartrateReserve >= 0) {
            tracks.heartrateReserve = heartrateReserve;
            if(tracks.heartrateReserve > tracks.maxHeartrateReserve) tracks.maxHeartrateReserve = tracks.heartrateReserve;
            if(tracks.heartrateReserve < tracks.minHeartrateReserve || tracks.minHeartrateReserve == 0) tracks.minHeartrateReserve = tracks.heartrateReserve;
          } 
        
        tracks.sdnn = intent.getFloatExtra("sdnn", 0);
        float rmssd = intent.getFloatExtra("rmssd", 0); 
        if(rmssd >= 0) {
            tracks.rmssd = rmssd;
            // The logarithm is taken only for positive values, so 0 gives lnRmssd 0 instead of
            // negative infinity.
            tracks.lnRmssd = (rmssd <= 0) ? 0 : (float) Math.log(rmssd);
            // The factor is 1000/65: rmssd 50 gives ln 50 ≈ 3.912 and a score of about 60.2.
            tracks.hrvScore = tracks.lnRmssd * 15.384615f; // scale 65
            if(rmssd > tracks.maxRmssd) tracks.maxRmssd = rmssd;
            if(rmssd < tracks.minRmssd  || tracks.minRmssd == 0) tracks.minRmssd = rmssd;
          } 

        tracks.pnn50 = intent.getFloatExtra("pnn50", 0);
        
        tracks.power = intent.getIntExtra("pwr", 0);
        // Only the maximum is kept for power; no minimum is tracked.
        if(tracks.power > tracks.maxPower) tracks.maxPower = tracks.power;

        tracks.torque = intent.getFloatExtra("trq", 0);
        tracks.cadence = intent.getFloatExtra("cad", 0);
        // The maximum is stored truncated, so a cadence of 87.9 against a maximum of 87 is stored
        // again as 87.
        if(tracks.cadence > tracks.maxCadence) tracks.maxCadence = (int) tracks.cadence;

        tracks.sensorSpeed = intent.getFloatExtra("wheel_spd", 0);
        tracks.wheelDistance = intent.getFloatExtra("wheel_dst", 0);

        int selectedLap = intent.getIntExtra("lap", -1);
        // Any lap value other than -1 starts a lap, and startLap receives tracks.currentLap rather
        // than the received number.
        if(selectedLap != -1) {
          tracks.startLap( tracks.currentLap);
        }

        // The provider string is a label only; time, position, altitude, speed and accuracy all
        // come from the service extras read above.
        Location sensorLocation = new Location("GPS");
        sensorLocation.setTime(timestamp);
        sensorLocation.setLongitude(longitude);
        sensorLocation.setLatitude(latitude);
        sensorLocation.setAltitude(altitude);
        sensorLocation.setSpeed(speed);
        sensorLocation.setAccuracy(accuracy);
        
        // Called after all fields above are set, so the sensor state update works with this
        // trackpoint's values.
        tracks.updateSensorState(sensorLocation, gpsAltitude, srtmAltitude, baroAltitude, srtmDistance, baroDistance, odometer, gpsSpeed, gpsHeading);
        
        // active tracking status
        if(tracks.loadingTrack) {
          tracks.logMessage("TRACK LOADING: NO TIMER ACTION");
        } else {
          // The service timestamp drives the timer tick, so elapsed time follows the service
          // clock.
          tracks.onTimerTick(timestamp);
        }
      } 
    }
  }
