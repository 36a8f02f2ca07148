/*
 * Keeps a label's enabled state in step with a checkbox: checking enables the label, unchecking
 * disables it.
 */
package com.cyratia.stracks;

import android.widget.CompoundButton;
import android.widget.TextView;

final class EnableOnCheckListener implements CompoundButton.OnCheckedChangeListener {
	final TextView label;

	EnableOnCheckListener(TextView textView) {
		this.label = textView;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		label.setEnabled(isChecked);
	}
}
