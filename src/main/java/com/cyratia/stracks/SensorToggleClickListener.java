/*
 * Handles a click on one ANT sensor row, where mode 0 to 3 picks heart rate, power, cadence or
 * temperature, and any other mode also means temperature. It cancels the timer, then acts on that
 * sensor's state. State 0 starts the sensor. State 1 stops the scan or opens a picker of known
 * devices. State 2 clears the stored device name, saves and disconnects. When antState is 0 only a
 * not-available notice is shown.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

final class SensorToggleClickListener implements View.OnClickListener {

    public final int mode;
	final Timer timer;
	final TextView statusView;
	final sTracksConfig config;

	SensorToggleClickListener(sTracksInit config, Timer timer, TextView statusView, int mode) {
		this.mode = mode;
		this.config = config;
		this.timer = timer;
		this.statusView = statusView;
	}

	@Override
	public void onClick(View view) {
		String service_name = "";
		switch(mode) {
		case 0:
			service_name = "hrate";
			break;
		case 1:
			service_name = "power";
			break;
		case 2:
			service_name = "cadence";
			break;
		default:
			service_name = "temp";
			break;
		}
		timer.cancel();
		if(config.antState == 0)					
			config.showAntNotAvailable();							
		else {
			// The row is disabled and made unclickable before any command is sent.
			view.setEnabled(false);
			view.setClickable(false);

			int m_state = 0;
			// ant_id is read before state 2 clears the stored name, so the disconnect still gets
			// the old device name.
			String ant_id = "";
			switch(mode) {
			case 0:
				m_state = config.ANT_hr_state;
				ant_id = config.ant_hrate_connect_name;
				break;
			case 1:
				m_state = config.ANT_pwr_state;
				ant_id = config.ant_power_connect_name;
				break;
			case 2:
				m_state = config.ANT_cad_state;
				ant_id = config.ant_cadence_connect_name;
				break;
			default:
				m_state = config.ANT_temp_state;
				ant_id = config.ant_temp_connect_name;
				break;
			}
			// States other than 0, 1 and 2 send nothing, and the row only stays disabled.
			switch(m_state) {
			case 0:
				config.sendServiceCommand("ant_start", service_name, null);
				break;
			case 1:
				// In scan state an empty known list stops the scan; otherwise the user picks from
				// that list.
				boolean stop_scan = false;
				ArrayList<CharSequence> ali = null;
				switch(mode) {
				case 0:
					if(config.ANT_hr_known.size() == 0)
						stop_scan = true;
					else
						ali = config.ANT_hr_known;
					break;
				case 1:
					if(config.ANT_pwr_known.size() == 0)
						stop_scan = true;
					else
						ali = config.ANT_pwr_known;
					break;
				case 2:
					if(config.ANT_cad_known.size() == 0)
						stop_scan = true;
					else
						ali = config.ANT_cad_known;
					break;
				default:
					if(config.ANT_temp_known.size() == 0)
						stop_scan = true;
					else
						ali = config.ANT_temp_known;
					break;
				}
				if(stop_scan)
					config.sendServiceCommand("ant_stop", service_name, null);
				else
					config.showDevicePicker(service_name, statusView, ali);
				break;
			case 2:
				switch(mode) {
				case 0:
					config.ant_hrate_connect_name = "";
					break;
				case 1:
					config.ant_power_connect_name = "";
					break;
				case 2:
					config.ant_cadence_connect_name = "";
					break;
				default:
					config.ant_temp_connect_name = "";
					break;
				}
				config.saveConfig(true);
				config.sendServiceCommand("ant_disconnect", service_name, ant_id);
				break;
			}
		}		
	}
}
