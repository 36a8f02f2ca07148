package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** ToastActivity and PermissionActivity, started by intent as the app would. */
@RunWith(RobolectricTestRunner.class)
public class SmallActivitiesTest {

	@Test
	public void toastShowsTitleAndTextThenFinishes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToastActivity.class)
			.putExtra("title", "Lap 3").putExtra("text", "4:55 min/km").putExtra("duration", 2000);
		ToastActivity activity = Robolectric.buildActivity(ToastActivity.class, intent).setup().get();
		assertEquals("Lap 3", activity.titleView.getText().toString());
		assertEquals("4:55 min/km", activity.messageView.getText().toString());
		assertTrue(!activity.isFinishing());
		ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void toastWithoutTitleHidesTitleView() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToastActivity.class)
			.putExtra("text", "GPS lost");
		ToastActivity activity = Robolectric.buildActivity(ToastActivity.class, intent).setup().get();
		assertEquals(View.GONE, activity.titleView.getVisibility());
	}

	@Test
	public void permissionActivityRequestsAndListsOutcome() {
		Application app = RuntimeEnvironment.getApplication();
		String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN};
		Intent intent = new Intent(app, PermissionActivity.class).putExtra("permissions", perms);
		PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
		assertEquals(9999, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(9999, perms,
			new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		String out = activity.outputView.getText().toString();
		assertTrue(out, out.contains(perms[0] + "\nPermission granted."));
		assertTrue(out, out.contains(perms[1] + "\nPermission NOT granted."));
	}
}
