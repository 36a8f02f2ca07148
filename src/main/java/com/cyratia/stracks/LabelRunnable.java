/*
 * Updates labels from a posted Runnable. Mode 2 sets a progress panel's bar and message, mode 1
 * the map's attribution label or logo, and any other mode the map's status label.
 */
package com.cyratia.stracks;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

final class LabelRunnable implements Runnable
{
	final Object target;
	final String text;
	/**
	 * A progress value in mode 2; in the map modes it is the text color.
	 */
	final int value;
	final int mode;

	/**
	 * Modes 0 and 1 are the branches that cast the target to MapView.
	 */
	public LabelRunnable(MapView target, String text, int value, int mode) {
		this.mode = mode;
		this.target = target;
		this.text = text;
		this.value = value;
	}
	
	public LabelRunnable(ProgressPanel target, int value, String text) {
		this.mode = 2;
		this.target = target;
		this.value = value;
		this.text = text;
	}
	
	@Override
	public final void run() {

		switch (this.mode)
		{
			case 2:
				((ProgressPanel) this.target).progressBar.setProgress(this.value);
				((ProgressPanel) this.target).messageView.setText(this.text);
				break;
				
			case 1:
				// Text starting with "LOGO" shows the logo and hides the attribution label; the
				// label still gets the text and color.
				if (this.text.startsWith("LOGO")) {
					((MapView) this.target).layout.logoView.setVisibility(View.VISIBLE);
					((MapView) this.target).layout.attributionLabel.setVisibility(View.GONE);
				}
				else {
					((MapView) this.target).layout.logoView.setVisibility(View.GONE);
					((MapView) this.target).layout.attributionLabel.setVisibility(View.VISIBLE);
				}
				((MapView) this.target).layout.attributionLabel.setTextColor(this.value);
				((MapView) this.target).layout.attributionLabel.setText(this.text);
				break;
				
			default:
				// A radar status gets a light gray background and an icon on the right; any other
				// text clears both, so no radar icon is left behind.
				if (this.text.startsWith("Radar")) {
					((MapView) this.target).layout.statusLabel.setBackgroundColor(Color.LTGRAY);
					// The icon depends on whether the radar animation is rewinding.
					int imgres = ((MapView) this.target).layout.mapView.isRadarRewinding() ? 2131099788 : 2131099789;
					// One dp in pixels, used below as a 10 dp gap between text and icon.
					int padding = ((MapView) this.target).layout.dpToPx(1) ;
					Drawable img = ((MapView) this.target).layout.getDrawable(imgres);

			        // Set the compound's image and padding
			        ((MapView) this.target).layout.statusLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
			        ((MapView) this.target).layout.statusLabel.setCompoundDrawablePadding(10*padding);
				}
				else {
					((MapView) this.target).layout.statusLabel.setBackgroundColor(Color.TRANSPARENT);
					((MapView) this.target).layout.statusLabel.setCompoundDrawablesWithIntrinsicBounds (null, null, null, null) ;
				}
				((MapView) this.target).layout.statusLabel.setTextColor(this.value);
				((MapView) this.target).layout.statusLabel.setText(this.text);
		}
	}
}
