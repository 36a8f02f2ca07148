/*
 * Runs one deferred UI action chosen by mode. Mode 0 and any unknown mode show a short toast. Mode
 * 1 reconfigures and shows the upload task's progress dialog, and mode 2 shows a one-button
 * message dialog on the waypoint list's activity. Because run casts owner and extra to the types
 * each mode expects, callers must pick the constructor that fits the mode.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.widget.Toast;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;

final class DelayedActionRunnable implements Runnable
{
	public final int mode;
	       /**
	        * In mode 0 and the default, extra must be the toast's Activity, which only the first
	        * constructor stores; the second stores a String there.
	        */
	       final Object owner, extra;
	       final String text;

	@Override public final void run()
	{
		switch(mode)
		{
			case 0: Toast.makeText((Activity) extra, text, Toast.LENGTH_SHORT).show(); break;
			
			// Mode 1 reuses the upload activity's dialog, making it indeterminate with text as
			// title and the extra string as message.
			case 1:	
				ProgressDialog dialog = ((StravaUploadTask)owner).activity.progressDialog;
				dialog.setProgressStyle(1);
				dialog.setTitle(text);
				dialog.setMessage((String) extra);
				dialog.setIndeterminate(true);
				dialog.setIcon(((StravaUploadTask)owner).activity.sTracksIcon);
				dialog.show();
				break;
				
			// Mode 2 uses the second constructor's order: text is the title and extra the message;
			// the button has no listener.
			case 2: CustomDialogFragment dialog2 = new CustomDialogFragment(((WayPointListActivity) owner).activityAlias);
        		dialog2.setTitle(text);
        		dialog2.setMessage((String) extra);
        		dialog2.setPositiveButton("continue", null);
        		dialog2.showDialog(false);
        		break;

			default: Toast.makeText((Activity) extra, text, Toast.LENGTH_SHORT).show();	
		}
	}

	// construct
	public DelayedActionRunnable(Activity activity, Activity context, String message, int value)  { mode = value; owner = activity; extra = context; text = message; }
	
	public DelayedActionRunnable(Object _owner, String message, String caption, int value)   	  { mode = value; owner = _owner; text = message; extra = caption; }
}
