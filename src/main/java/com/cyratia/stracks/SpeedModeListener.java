package com.cyratia.stracks;

import android.view.View;
import android.widget.RadioGroup;

/**
 * The indoor dialog's speed choice: the fixed speed row (button 2) is shown only while fixed
 * speed is chosen; the speed sensor (button 1) needs no input.
 */
final class SpeedModeListener implements RadioGroup.OnCheckedChangeListener {
	final View speedRow;

	SpeedModeListener(View speedRow) {
		this.speedRow = speedRow;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tests the checked id against 2, so the fixed speed button must have id 2; GONE also
		// frees the row's space.
		this.speedRow.setVisibility(checkedId == 2 ? View.VISIBLE : View.GONE);
	}
}
