/*
 * Drives the folder picker over a small tree in the app's files directory. It checks the dark
 * theme, folders sorting first, moving into a folder and back up, choosing a file from its menu,
 * and leaving with the exit button. The picked paths are read from the result intent of the
 * finished activity. The test reaches views by child index inside the layout, so it depends on the
 * picker's view order.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** The settings' app-folder picker, started as ConfigActionHandler starts it. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

	/**
	 * A tap: a down event and an up event 50 ms later at (1, 1), both dispatched to the view.
	 */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Finds a row by file name; a name that is not listed fails the test.
	 */
	static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((File) list.getItemAtPosition(i)).getName().equals(name)) return i;
		}
		throw new AssertionError(name + " not listed");
	}

	/**
	 * Idles the main looper so pending fragment transactions commit, then takes the newest
	 * fragment as the dialog just opened.
	 */
	static CustomDialogFragment lastDialog(FragmentActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> list = a.getSupportFragmentManager().getFragments();
		return (CustomDialogFragment) list.get(list.size() - 1);
	}

	@Test
	public void browsesSelectsAFileAndExits() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app");
		File tracks = new File(root, "Tracks");
		tracks.mkdirs();
		File trk = new File(tracks, "ride.gps");
		trk.createNewFile();
		new File(root, "notes.txt").createNewFile();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class)
			.putExtra("file_path", root.getPath());
		FilePickerActivity a = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
		ListView list = a.findViewById(android.R.id.list);
		// In the picker's root layout, child 0 holds the path text and child 2 the button row.
		ViewGroup rootLayout = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup buttons = (ViewGroup) rootLayout.getChildAt(2);
		TextView path = (TextView) ((ViewGroup) rootLayout.getChildAt(0)).getChildAt(0);
		// the names (white, folders pale yellow) are drawn on the theme's dark background
		android.util.TypedValue background = new android.util.TypedValue();
		a.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		// A luminance below 0.2 counts as dark.
		assertTrue(android.graphics.Color.luminance(background.data) < 0.2f);

		// folders sort before files
		assertEquals(2, list.getCount());
		// The two rows are Tracks and notes.txt, with the folder at index 0.
		assertEquals("Tracks", ((File) list.getItemAtPosition(0)).getName());

		// into Tracks, up with " .. ", and into Tracks again
		list.performItemClick(null, indexOf(list, "Tracks"), 0);
		assertTrue(path.getText().toString().endsWith("/Tracks"));
		// Tracks holds only ride.gps, so it is the single row here and row 0 below.
		assertEquals(1, list.getCount());
		// Button 0 goes back up to the root.
		touch(buttons.getChildAt(0));
		assertEquals(2, list.getCount());
		list.performItemClick(null, indexOf(list, "Tracks"), 0);

		// a file opens its menu; outside devel mode it offers View, Open, Share, Select
		list.performItemClick(null, 0, 0);
		CustomDialogFragment menu = lastDialog(a);
		// The adapter holds one item more than the four actions.
		assertEquals(4, menu.getListView().getAdapter().getCount() - 1);
		// Position 3 is Select; it finishes the picker with the file's folder and absolute path as
		// extras.
		menu.getListView().performItemClick(null, 3, 3);

		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals(tracks.getPath(), s.getResultIntent().getStringExtra("dir_path"));
		assertEquals(trk.getAbsolutePath(), s.getResultIntent().getStringExtra("file_path"));

		// the exit button returns the folder shown
		FilePickerActivity b = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
		// A fresh picker, shown at the root; button 2 in the row is the exit button.
		ViewGroup bRoot = (ViewGroup) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
		touch(((ViewGroup) bRoot.getChildAt(2)).getChildAt(2));
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(root.getPath(), shadowOf(b).getResultIntent().getStringExtra("dir_path"));
	}
}
