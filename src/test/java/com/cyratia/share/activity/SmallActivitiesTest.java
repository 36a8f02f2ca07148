/*
 * Robolectric tests of four small activities, each built from an intent and set up. For
 * ToastActivity they check the title and text, that an absent title is hidden, and that the
 * activity finishes after its duration. For PermissionActivity they check the request it makes and
 * the outcome it lists for each permission. For CrashReportActivity they check the dialog, the
 * report view and the send intent. For AboutActivity they check the title text and the result its
 * button returns.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** ToastActivity, PermissionActivity, CrashReportActivity and AboutActivity, started by intent. */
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
		// With no title extra the title view is GONE, not just empty.
		assertEquals(View.GONE, activity.titleView.getVisibility());
	}

	@Test
	public void permissionActivityRequestsAndListsOutcome() {
		Application app = RuntimeEnvironment.getApplication();
		String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN};
		Intent intent = new Intent(app, PermissionActivity.class).putExtra("permissions", perms);
		PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
		// setup has already made the request, with request code 9999.
		assertEquals(9999, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
		// The result is delivered by hand, granting the first permission and denying the second,
		// so that both outcome lines are checked.
		activity.onRequestPermissionsResult(9999, perms,
			new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		String out = activity.outputView.getText().toString();
		// Each permission name is followed by a new line and its outcome.
		assertTrue(out, out.contains(perms[0] + "\nPermission granted."));
		assertTrue(out, out.contains(perms[1] + "\nPermission NOT granted."));
	}

	@Test
	public void crashReportShowsThenSendsTheReport() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashReportActivity.class)
			.putExtra("report", "java.lang.NullPointerException at DataService");
		CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The report stays hidden until the dialog's neutral button is pressed.
		assertEquals(View.GONE, activity.reportView.getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.reportView.getVisibility());
		((LinearLayout) activity.reportView).getChildAt(2).performClick();
		Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("java.lang.NullPointerException at DataService", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutReportsTheButtonPressed() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The first content view is a LinearLayout; its child 0 holds the title and its child 2 is
		// the button clicked below.
		LinearLayout content = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("sTracks\nVersion 1000", ((android.widget.TextView) content.getChildAt(0)).getText().toString());
		content.getChildAt(2).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		// That button returns RESULT_OK with extra_about_result set to uninstall, and the activity
		// finishes.
		assertEquals("uninstall", Shadows.shadowOf(activity).getResultIntent().getStringExtra("extra_about_result"));
		assertTrue(activity.isFinishing());
	}
}
