/*
 * Reacts to seek bars by a kind chosen at construction. While the bar is dragged, the volume and
 * brightness labels and values change live. On release, kind 0 posts a follow-up to the spinner,
 * and kinds other than 0 and 1 set the map zoom and close the dialog. The second constructor fixes
 * kind 1, with the dialog as target.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

/**
 * Seek bar handling by kind: 0 signal volume percent, 1 screen brightness, any other kind map zoom.
 */
final class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksDialog config;
	final TextView label;
	final Object target;
	public final int kind;

	public ZoomSeekListener(sTracksConfig config, Object target, TextView label, int kind) {
		this.kind = kind;
		this.config = config;
		this.target = target;
		this.label = label;
	}

	public ZoomSeekListener(sTracksConfig config, TextView label, CustomDialogFragment dialog) {
		this.kind = 1;
		this.config = config;
		this.label = label;
		this.target = dialog;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (this.kind) {
		case 0:
			// Progress 0 shows the auto label and 45 shows "45 %"; the volume is stored on every
			// move.
			if (progress == 0) {
				this.label.setText(((sTracksConfig) this.config).autoLabel);
			}
			else {
				this.label.setText(((sTracksConfig) this.config).formatSafe("%d %%", Integer.valueOf(progress)));
			}
			((sTracksConfig) this.config).acoustic_signals_volume = progress;
			break;
		case 1:
			// Progress 0 means system brightness; each move stores the value and applies it right
			// away.
			if (progress == 0) {
				this.label.setText(new StringBuilder(" ").append(((sTracksConfig) this.config).brightnessLabel).append(":  system").toString());
			}
			else {
				this.label.setText(new StringBuilder(" ").append(((sTracksConfig) this.config).brightnessLabel).append(((sTracksConfig) this.config).formatSafe(": %d %% ", Integer.valueOf(progress))).toString());
			}
			 ((sTracksConfig) this.config).displayBrightness = progress;
			((CustomDialogFragment) this.target).getDialog().getWindow();
			((sTracksConfig) this.config).applyBrightness();
			((sTracksConfig) this.config).refreshBrightness();
			break;
		default:
			// The bar counts tenths of a zoom level: 147 is 14.7, which the label shows as 15.
			final float zoom = (float)progress / 10.0f;
			this.label.setText(this.config.formatSafe("Zoom Level  %.0f", zoom));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (this.kind) {
		case 0:
			((Spinner) target).post(new ActionRunnable(6, this));
			break;
		case 1:
			break;
		default:
			final float zoom = (float)seekBar.getProgress() / 10.0f;
			// Adding 0.5 before the cast rounds to the nearest level, so 147 sets zoom 15,
			// matching the label.
			this.config.mapView.setZoom((int)(zoom + 0.5f));
			((CustomDialogFragment) this.target).dismiss();
		}
	}
}
