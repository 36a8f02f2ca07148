/*
 * Builds its whole screen in code, with no layout resource: a vertical, padded column with the app
 * label and version code, then an OK and an Uninstall button.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.PackageVersionCompat;


/**
 * Shows the app's name and version; its buttons report "cancel" or "uninstall" through
 * "extra_about_result".
 */
public class AboutActivity extends Activity {

	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		// Padding is in raw pixels, not scaled for screen density.
		container.setPadding(25, 25, 25, 25);
		TextView text = new TextView(this);
		text.setTextSize(18);
		text.setText(getApplicationInfo().loadLabel(getPackageManager()) + "\nVersion "
			+ PackageVersionCompat.getVersionCode(this));
		Button cancel = new Button(this);
		cancel.setText("OK");
		// The boolean tells the shared listener which of the two buttons it serves; true goes with
		// OK.
		cancel.setOnClickListener(new AboutButtonClickListener(this, true));
		Button uninstall = new Button(this);
		uninstall.setText("Uninstall");
		uninstall.setOnClickListener(new AboutButtonClickListener(this, false));
		container.addView(text);
		container.addView(cancel);
		container.addView(uninstall);
		setContentView(container);
	}


}
