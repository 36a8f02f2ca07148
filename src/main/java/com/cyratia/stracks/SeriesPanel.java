/*
 * Mirrors sensor scanner events into the dialog's Bluetooth fields and sends service commands.
 * Sensors are keyed "hrt", "pwr", "cad", "tmp" and "fit", and changes to fields are saved to the
 * config.
 */
package com.cyratia.stracks;

import app.ble.scan.SensorScanner;

final class SeriesPanel extends SensorScanner {

	final sTracksDialog dialog;

	@Override
	public final void onDeviceFound(String key, String name, boolean enabled) {
		// Only the "auto_connect" setting is handled; the key picks the flag. An unknown key
		// changes no flag but still saves.
		if (name.equals("auto_connect")) {
			if (key.equals("hrt")) this.dialog.bt_hrate_auto_connect = enabled;
			if (key.equals("pwr")) this.dialog.bt_power_auto_connect = enabled;
			if (key.equals("cad")) this.dialog.bt_cadence_auto_connect = enabled;
			if (key.equals("tmp")) this.dialog.bt_temp_auto_connect = enabled;
			if (key.equals("fit")) this.dialog.bt_fitness_auto_connect = enabled;
			this.dialog.saveConfig(true);
		}
	}

	@Override
	public final void onDeviceUpdated(String key, String value) {
		// A null value sends no connect command.
		if (value != null)
			this.dialog.sendServiceCommand("bt_connect", key, value);
	}

	@Override
	public final void onDeviceRemoved(String key) {
		// The disconnect command goes out before the stored device fields are cleared.
		this.dialog.sendServiceCommand("bt_disconnect", key, "");
		
		// The fields cleared differ by sensor: heart rate, temperature and fitness reset a numeric
		// state, while power and cadence clear their status strings instead.
		if (key.equals("hrt")) {
			this.dialog.bt_hrate_connect_name = "";
			this.dialog.bt_hrate_connect_address = "";
			this.dialog.BT_hr_connState = "";
			this.dialog.bt_hrate_connect_state = 0;
		}
		if (key.equals("pwr")) {
			this.dialog.bt_power_connect_name = "";
			this.dialog.bt_power_connect_address = "";
			this.dialog.BT_pwr_connState = "";
			this.dialog.pwrStatus = "";
		}
		if (key.equals("cad")) {
			this.dialog.bt_cadence_connect_name = "";
			this.dialog.bt_cadence_connect_address = "";
			this.dialog.cadStatus = "";
		}
		if (key.equals("tmp")) {
			this.dialog.bt_temp_connect_name = "";
			this.dialog.bt_temp_connect_address = "";
			this.dialog.bt_temp_connect_state = 0;
		}
		if (key.equals("fit")) {
			this.dialog.bt_fitness_connect_name = "";
			this.dialog.bt_fitness_connect_address = "";
			this.dialog.bt_fitness_connect_state = 0;
		}
		
		// The config is saved for every key, including unknown ones.
		this.dialog.saveConfig(true);
	}

	@Override
	public final void onDeviceConnected(String model) {
		this.dialog.logMessage(model);
	}

	@Override
	public final void onError(String msg) {
		this.dialog.showStatus(msg);
	}

	@Override
	public final void onStatusChanged(String key) {
		// Battery status is requested only while the scanner's state is 2.
		if (this.getState() == 2)
			this.dialog.sendServiceCommand("bt_status", key, "battery");
	}

	@Override
	public final void onDeviceSelected(String key) {
		// Power sensors get a calibration request with a message shown on the scanner; temperature
		// sensors get a read request with a status shown.
		if (key.equals("pwr")) {
			this.setMessage ("Calibration  ...", -13421773) ;
			this.refreshUi() ;
			this.dialog.sendServiceCommand("bt_control", key, "0x0c");
		}
		if (key.equals("tmp")) {
			this.dialog.showStatus("Get Temperature");
			this.dialog.sendServiceCommand("bt_control", key, "0x01");
		}
	}

	SeriesPanel(sTracksInit owner, sTracksInit activity)
	{
		// Both arguments are sTracksInit; the scanner is built on activity, while the fields
		// written belong to owner.
		super(activity);
		this.dialog = owner;
	}
}
