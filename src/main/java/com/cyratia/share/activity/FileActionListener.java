/*
 * Carries out the choice picked from a file's action menu, by item index i. Index 0 opens the
 * in-app viewer, 1 opens the file in another app by MIME type, 2 shares it, and 3 returns its
 * folder and path as the activity result. Index 4 renames and 5 deletes. Rename needs isDevel, and
 * delete needs isDevel or a path containing /maps/; otherwise a toast reports read-only access.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import app.dialog.CustomDialogFragment;

import java.io.File;

final class FileActionListener implements DialogInterface.OnClickListener {

	final FileExplorerActivity a;
	final File f;
	final CustomDialogFragment D;
	
	FileActionListener(FileExplorerActivity a0, File f0, int ai0, CustomDialogFragment ad0) {
		a = a0;
		f = f0;
		D = ad0;
	}

	@Override
	public final void onClick(DialogInterface dif, int i) {

		switch (i) {
		
		case 0:

			a.openViewer(f);
			
			break;

		case 1:
			// open outside

			String extension = MimeTypeMap.getFileExtensionFromUrl(f.getPath());
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// The MIME type comes from the extension alone, so a name such as notes with no known
			// extension lands here, and the user may open it as text instead.
			if (mimeType == null) {
				CustomDialogFragment D2 = new CustomDialogFragment(a);
				D2.setTitleTextSize(20);
				D2.setTitle(f.getName());
				D2.setMessage("Unknown Type of File");
				D2.setPositiveButton("Open as Text", new FileDeleteListener(a, f, 1));
				D2.setNegativeButton("Cancel", new DismissDialogListener(a,3));
				D2.showDialog(false);
			} else {
				a.handler.post(new ToastRunnable(a, mimeType, 0));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The URI comes from the FileProvider under the packageName authority, and the
				// read-grant flag lets the receiving app open it.
				Uri uri = FileProvider.getUriForFile(a, a.packageName, f);
				intent.setDataAndType(uri, mimeType);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				a.startActivity(intent);
			}

			break;
			
		case 2:

			Intent send = new Intent(Intent.ACTION_SEND);
			Uri uri = FileProvider.getUriForFile(a, a.packageName, f);
			// The file is always sent as text/plain, whatever its real type.
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_STREAM, uri);
			a.startActivity(Intent.createChooser(send, "Share File"));
			break;

		case 3: {
			
			String key = a.currentDir.getPath();
			Intent send2 = new Intent();
			send2.putExtra("dir_path", key);
			key = f.getAbsolutePath();
			send2.putExtra("file_path", key);
			a.setResult(Activity.RESULT_OK, send2);
			a.finish();			
			
			break; }
			
		case 4:
			if (a.isDevel) {
				CustomDialogFragment D2 = new CustomDialogFragment(a);
				D2.setTitleTextSize(20);
				D2.setTitle("Rename File");
				D2.setMessage(f.getName());
				EditText t = D2.newEditText();
				t.setText("");
				t.setTextSize(20);
				t.requestFocus();
				LinearLayout ll = new LinearLayout(a);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.addView(t);
				// The cast holds because addView gives the field LinearLayout params, so this line
				// must stay after addView.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)t.getLayoutParams();
				lp.bottomMargin = 20;
				D2.wrapView(ll);
				// The typed name is resolved inside currentDir by FileRenameOrSaveListener mode 0.
				D2.setPositiveButton("OK", new FileRenameOrSaveListener(a, t, f, 0));
				D2.setNegativeButton("Cancel", new DismissDialogListener(a,1));
				D2.showDialog(false);
			} else {
				a.handler.post(new ToastRunnable(a, "Read Only Access", 0));
			}
			
			break;
			
		case 5:
			if (a.isDevel||f.getPath().indexOf("/maps/")!=-1) {
				CustomDialogFragment D2 = new CustomDialogFragment(a);
				D2.setTitleTextSize(20);
				if (f.isDirectory()) D2.setTitle("Delete Folder"); else D2.setTitle("Delete File");
				D2.setMessage(f.getName());
				D2.setPositiveButton("OK", new FileDeleteListener(a, f, 0));
				D2.setNegativeButton("Cancel", new DismissDialogListener(a,0));
				D2.showDialog(false);
			} else {
				a.handler.post(new ToastRunnable(a, "Read Only", 0));
			}
			break;
			
		}
		
		// Runs for every index, including ones with no case, so the menu closes even when a
		// follow-up dialog or toast appears.
		D.dismiss();
	}
}
