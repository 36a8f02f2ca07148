package com.cyratia.stracks;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.CustomDialogFragment;

final class ConfigClickListener2 implements View.OnClickListener
{
	final sTracksConfig config;
	final View view;
	final Object target;
	public final int kind;

	public ConfigClickListener2(sTracksConfig config, View view, Object target, int kind) {
		this.kind = kind;
		this.config = config;
		this.view = view;
		this.target = target;
	}
	
	@Override
	public final void onClick(View v) {
		switch (this.kind) {
		case 0:
			((EditText) this.view).setText("demo.user");
			((EditText) this.target).setText(new String(new char[]{'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D'}));
			// Kind 0 fills the user field and the field held in target with fixed demo login
			// values.
			break;
		default:
			// Any kind other than 0 treats view as the elevation source radio group and target as
			// the dialog to close.
			final RadioGroup rg = (RadioGroup) this.view;
			// radio button ids start at 3000
			ConfigClickListener2.this.config.srtmHost = sTracksRoot.srtmHosts[rg.getCheckedRadioButtonId() - 3000];
			// The source is saved, the map turns to its SRTM3 tile mode, then both the elevation
			// dialog and the settings list are closed.
			ConfigClickListener2.this.config.saveConfig(true);
			ConfigClickListener2.this.config.setMenuMode(true);
			((CustomDialogFragment)this.target).dismiss();
			if (ConfigClickListener2.this.config.pickerDialog != null) {
				ConfigClickListener2.this.config.pickerDialog.dismiss();
			}
		}
	}
}
