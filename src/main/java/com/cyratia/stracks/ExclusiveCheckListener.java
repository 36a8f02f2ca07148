package com.cyratia.stracks;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * One of two exclusive auto-lap boxes (kind 0 time, 1 distance): checking it unchecks the other
 * box and enables its own bar and value while disabling the other pair; unchecking disables its
 * own pair.
 */
final class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {
	final CompoundButton other;
	final SeekBar ownBar;
	final TextView ownValue;
	final SeekBar otherBar;
	final TextView otherValue;
	public final int kind;

	ExclusiveCheckListener(CompoundButton other, SeekBar ownBar, TextView ownValue, SeekBar otherBar, TextView otherValue,
			int kind) {
		this.other = other;
		this.ownBar = ownBar;
		this.ownValue = ownValue;
		this.otherBar = otherBar;
		this.otherValue = otherValue;
		this.kind = kind;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		// Keeps at most one box checked; unchecking the other also runs its listener, which
		// disables its own pair.
		if (checked) {
			this.other.setChecked(false);
			this.otherBar.setEnabled(false);
			this.otherValue.setEnabled(false);
		}
		// The own pair follows the own state, so after an uncheck both pairs can be disabled.
		this.ownBar.setEnabled(checked);
		this.ownValue.setEnabled(checked);
	}
}
