/*
 * Applies each settings seek-bar move straight to the shared sTracksConfig and echoes the new
 * value in a label. The mode fixed at construction picks which setting a bar controls. Only
 * onProgressChanged acts; the touch start and stop callbacks do nothing.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

final class ConfigSeekBarListener
implements SeekBar.OnSeekBarChangeListener {
	
	public final int mode;
	final sTracksConfig config;
	final TextView label;
	
	public ConfigSeekBarListener(sTracksConfig app, TextView view, int type) {
		mode = type;
		config = app;
		label = view;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
		switch (mode) {
		case 0:
			// Progress below 10 snaps to 0, so 0 to 9 all show the off label and store 0. For
			// example, progress 30 shows "30 sec" and stores 30000 ms.
			if (progress<10) progress = 0;
			if (progress == 0) {
                label.setText(" "+config.displayTimeoutLabel + ":  " + config.offLabel);
			} else {
                label.setText(" "+config.displayTimeoutLabel + config.formatSafe(":  %d sec",
						progress));
			}
            config.displayTimeout = 1000 * progress;
			break;
		case 1:
            label.setText(" Interaction Timeout" + config.formatSafe(": %d min ", progress));
            // Stored in minutes; the timer tick multiplies it by 60000 before comparing it with
            // idle time.
            config.interactionTimeout = progress;
			break;
		case 2:
            // Sizes start at 5, so progress 0 still gives size 5. For example, progress 11 gives
            // textSize 16 and largeTextSize 24.
            config.textSize=progress+5; config.largeTextSize=(int)(config.textSize*1.5f);
            label.setText(config.textSizeLabel+config.formatSafe("  %2d", config.textSize));
			break;
		case 3:
            config.smallTextSize=progress+5;
            label.setText(config.smallTextSizeLabel+config.formatSafe("  %2d", config.smallTextSize));
			break;
		case 4:
			// Mode 4, and any other mode, only shows the raw progress; nothing is stored.
			label.setText(config.formatSafe("%3d", progress));
			break;
		default:
			label.setText(config.formatSafe("%3d", progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}

}
