/*
 * Robolectric test of FileViewerActivity on a five-line log. It opens the viewer, then drives the
 * overflow popup through menu and the prompt dialogs through answer to filter, find, export and
 * exit. find walks a view tree for a TextView with the exact text, and menu clicks that view;
 * answer types into the newest dialog's EditText and confirms. FileProviderRoots.forget is called
 * before each test.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialogFragment;

import com.cyratia.stracks.R;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The log viewer, opened with the extras sTracksBasic.openFileViewer sends. */
@RunWith(RobolectricTestRunner.class)
public class FileViewerActivityTest {

	static View find(View v, String text) {
		// The whole text must match, case included; the first match in depth-first order wins, and
		// null means none.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	static void menu(FileViewerActivity a, String item) {
		a.actionButton.performClick();
		// The latest popup the application showed is taken as the menu just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		find(popup.getContentView(), item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void answer(FileViewerActivity a, String text) {
		List<Fragment> list = a.getSupportFragmentManager().getFragments();
		// The newest fragment is taken as the prompt the menu item opened.
		CustomDialogFragment d = (CustomDialogFragment) list.get(list.size() - 1);
		FileExplorerActivityTest.findEdit(d.getDialog().getWindow().getDecorView()).setText(text);
		d.getOkButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@org.junit.Before
	public void clearFileProviderRoots() throws Exception {
		com.cyratia.FileProviderRoots.forget();
	}

	@Test
	public void showsFiltersFindsExportsAndExits() throws Exception {
		File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sTracks.log");
		try (FileWriter w = new FileWriter(log)) {
			w.write("start gps\nlap 1\nGPS fix lost\nlap 2\nstop\n");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileViewerActivity.class)
			.putExtra("file_name", log.getPath()).putExtra("menu_image", R.drawable.ic_action_overflow);
		FileViewerActivity a = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().get();
		assertEquals("sTracks.log", a.titleView.getText().toString());
		// Each of the five written lines is one adapter item, in file order.
		assertEquals(5, a.listView.getAdapter().getCount());
		assertEquals("GPS fix lost", a.listView.getAdapter().getItem(2));

		// the filter keeps lines that contain it, case ignored
		menu(a, "Filter");
		answer(a, "Lap");
		// Lap matches lap 1 and lap 2 despite the case, leaving two items with lap 2 second.
		assertEquals(2, a.listView.getAdapter().getCount());
		assertEquals("lap 2", a.listView.getAdapter().getItem(1));
		// Clearing filter and reloading brings back all five lines before the find step.
		a.filter = null;
		a.loadFile();

		// find marks the next matching line
		menu(a, "Find");
		answer(a, "gps");
		// gps first matches start gps at 0; findNext moves to GPS fix lost at 2, so find also
		// ignores case.
		assertEquals(0, a.matchIndex);
		a.findNext();
		assertEquals(2, a.matchIndex);

		// export offers the file to other apps
		menu(a, "Export");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose stream uri ends with the log's file name.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(uri.toString(), uri.toString().endsWith("/sTracks.log"));

		menu(a, "Exit");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Exit finishes with RESULT_OK and file_viewer set to ok.
		assertEquals("ok", shadowOf(a).getResultIntent().getStringExtra("file_viewer"));
	}
}
