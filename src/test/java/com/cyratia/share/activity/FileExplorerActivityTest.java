/*
 * Robolectric tests of FileExplorerActivity's file menu. start opens the activity on a folder,
 * menuItem opens the menu for one file and clicks an item, and lastDialog returns the newest
 * fragment as a CustomDialogFragment. One test checks that rename gives a read-only toast until
 * isDevel is set, and then renames through the dialog's text field. The other deletes a plain file
 * at once and a folder behind a progress dialog.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Renaming and deleting through a file's menu. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {

	static CustomDialogFragment lastDialog(FileExplorerActivity a) {
		// Idling first lets a just-shown dialog be added, so the last fragment is the newest
		// dialog; a fragment of another type fails the cast.
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> list = a.getSupportFragmentManager().getFragments();
		return (CustomDialogFragment) list.get(list.size() - 1);
	}

	static CustomDialogFragment menuItem(FileExplorerActivity a, File f, int item) {
		a.showFileMenu(0, f);
		// The item is passed as both position and id; the dialog after the click is the one the
		// item opened, such as the rename prompt or the delete confirmation.
		lastDialog(a).getListView().performItemClick(null, item, item);
		return lastDialog(a);
	}

	static FileExplorerActivity start(File root) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
			.putExtra("file_path", root.getPath());
		return Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
	}

	@Test
	public void renamesOnlyInDevelMode() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
		root.mkdirs();
		File log = new File(root, "old.txt");
		log.createNewFile();
		FileExplorerActivity a = start(root);

		a.showFileMenu(0, log);
		// Item 4 is rename; without devel mode it only shows the read-only toast.
		lastDialog(a).getListView().performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Read Only Access", ShadowToast.getTextOfLatestToast());

		a.isDevel = true;
		CustomDialogFragment rename = menuItem(a, log, 4);
		// The first EditText in the rename dialog's view tree is taken as the name field.
		EditText name = findEdit(rename.getDialog().getWindow().getDecorView());
		name.setText("new.txt");
		rename.getOkButton().performClick();
		assertFalse(log.exists());
		assertTrue(new File(root, "new.txt").exists());
		// The list is refreshed after the rename, so position 0 holds the renamed file.
		assertEquals("new.txt", ((File) a.listView.getItemAtPosition(0)).getName());
	}

	static EditText findEdit(android.view.View v) {
		// Depth-first search that returns the first EditText found, or null when the tree has
		// none.
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = findEdit(g.getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	@Test
	public void deletesAFileAndAFolderUnderMaps() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "maps");
		File tiles = new File(root, "OSM Road/12");
		tiles.mkdirs();
		new File(tiles, "2200.1400.png").createNewFile();
		File tile = new File(root, "stray.png");
		tile.createNewFile();
		FileExplorerActivity a = start(root);
		// The folder OSM Road and stray.png make two entries; the tile inside the folder is not
		// listed at this level.
		assertEquals(2, a.listView.getCount());

		// Item 5 is delete; for a plain file the confirmation removes it at once, leaving one
		// entry.
		menuItem(a, tile, 5).getOkButton().performClick();
		assertFalse(tile.exists());
		assertEquals(1, a.listView.getCount());

		// a folder is deleted on a background task behind a progress dialog
		File folder = new File(root, "OSM Road");
		menuItem(a, folder, 5).getOkButton().performClick();
		CustomDialogFragment progress = lastDialog(a);
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());
		long end = System.currentTimeMillis() + 10000;
		// Sleeps and idles until the dialog is gone and the list is empty, giving up after 10 s so
		// that the asserts below report the failure.
		while ((progress.isAdded() || a.listView.getCount() != 0) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(folder.exists());
		assertFalse(progress.isAdded());
		assertEquals(0, a.listView.getCount());
	}
}
