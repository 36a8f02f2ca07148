package com.cyratia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;
import app.util.ProtocolCodes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/*************************************************************************************
 * FileDialogClickListener: 
 * - Copy a track file under a new name and return its path to the caller
 * - Delete a waypoint file
 *
 ************************************************************************************/
final class FileDialogClickListener implements DialogInterface.OnClickListener {

	final FragmentActivity activity;
	final File file;							// Source file
	final CustomDialogFragment dialog;			// Dialog to close
	final CheckBox checkBox;					// Option checkbox
	final Object extra;							// EditText or String
	
	final public int mode;						// 0 - Track file, 1 - Waypoint file
	
	// Dialog listener for modified track file
	public FileDialogClickListener(TrackListActivity activity,File file,EditText editText,CustomDialogFragment dialog,CheckBox checkBox) {
		mode=0;
		this.activity=activity;
		this.file=file;
		this.extra=editText;
		this.dialog=dialog;
		this.checkBox=checkBox;
	}
	
	// Dialog listener for deleted waypoint file
	public FileDialogClickListener(WayPointListActivity activity,File file,CustomDialogFragment dialog,CheckBox checkBox,String s) {
		mode=1;
		this.activity=activity;
		this.file=file;
		this.dialog=dialog;
		this.checkBox=checkBox;
		extra=s;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface,int i) {
		
		switch(mode) {
		
		case 0:
			// Save file under new name
			BufferedReader reader = null;
			BufferedWriter writer = null;
			String s,saveString=null;
			File saveFile=file;
			// In courses mode the file is not copied and its own path is returned.
			if(!((TrackListActivity) activity).coursesMode) {
				saveString=((EditText) extra).getText().toString(); // Extra = EditText with new name
	            // The new name gets a ".trk" suffix and goes in coursesDir, overwriting any
	            // existing file of that name.
	            String saveName=ProtocolCodes.concatStrings(saveString,".trk");
	            saveFile=new File(((TrackListActivity) activity).coursesDir,saveName);
				try {
					reader = new BufferedReader(new FileReader(file));
					writer = new BufferedWriter(new FileWriter(saveFile,false));
					s=reader.readLine();		// Title, first line
					// The first line is replaced by "T" plus the new name, so the copied title
					// matches the file name.
					if(saveString!=null) s="T"+saveString;
					writer.write(s);
					writer.newLine();
					do {
						s=reader.readLine();	// Track points
						if(s==null) break;
						writer.write(s);
						writer.newLine();
					} while(true);
					reader.close();
					writer.close();
				} catch (Exception e) {
					try { if(reader!=null) reader.close(); } catch (Exception e2) {}
					if(writer!=null) {
						try { writer.close(); } catch (Exception e2) {}
						saveFile.delete();
					}
					dialog.dismiss();
					return;
				}
	        }

			// Close dialog
			dialog.dismiss();

			// Pass back file path and course selection to caller, close activity
			Intent intent=new Intent();
			intent.putExtra("extra_file_path",saveFile.getAbsolutePath());
			// Course flag: 2 when checked, otherwise 1.
			if(checkBox.isChecked()) intent.putExtra("extra_course",2);
			else intent.putExtra("extra_course",1);
			activity.setResult(FragmentActivity.RESULT_OK,intent);
			activity.finish();
			break;
			
		case 1:
			// Delete file without asking
			file.delete();

			// Remove file from list/adapter
			((WayPointListActivity) activity).waypointFiles.remove(file);
			((WayPointListActivity) activity).waypointAdapter.notifyDataSetChanged();

			// Close dialog
			dialog.dismiss();
			
			// Start background task if checked
			if(checkBox.isChecked()) {
				new BackgroundActionTask(2,this).execute();
			}
			break;
		}
	
	}

}
