/*
 * Requests the runtime permissions named in the permissions extra and writes them into a single
 * text view, first the names asked for and then, for each reply, whether it was granted and
 * whether a rationale should be shown.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

public class PermissionActivity extends Activity {

	TextView outputView;
	String[] permissions;

	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// output view
		outputView = new TextView(this);
		outputView.setBackgroundColor(0xffeeeeee);
		outputView.setTextColor(Color.BLACK);
		outputView.setTextSize(17);
		setContentView(outputView);


		// get permissions
		Intent intent = getIntent();
		permissions = intent.getStringArrayExtra("permissions");
		// The names are listed before the request, so they stay visible while the system prompt is
		// open.
		for(int i = 0; i < permissions.length; i++) {
			outputView.append(permissions[i] + "\n");
		}
		outputView.append("\n");


		// request it
		requestPermissions(permissions, 9999);


	}


	@Override public final void onRequestPermissionsResult(
		int requestCode, String[] perms, int[] results
	) {
		outputView.append("\n");
		// results runs parallel to perms; an empty perms array, which the platform can deliver
		// when the request is interrupted, adds only a blank line.
		for(int i = 0; i < perms.length; i++) {
			outputView.append(perms[i] + "\n");
			if(results[i] == PackageManager.PERMISSION_GRANTED) {
				outputView.append("Permission granted.\n");
			}else {
				outputView.append("Permission NOT granted.\n");
			}
			// Rationale is checked for each name whether granted or not.
			if (shouldShowRequestPermissionRationale(perms[i])) {
				outputView.append("Show Rationale.\n");
			}else {
				outputView.append("Do not show Rationale.\n");
			}
			outputView.append("\n");
		}
	}


}
