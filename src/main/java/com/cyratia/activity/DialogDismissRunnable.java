/*
 * Runs a dialog action later: mode 0 dismisses the dialog only while it is showing, and any other
 * mode shows it through showDialogDefault.
 */
package com.cyratia.activity;

import app.dialog.CustomDialogFragment;

final class DialogDismissRunnable implements Runnable
{
	public final int mode;
    final TrackListActivity activity;
    final CustomDialogFragment dialog;

	@Override public final void run()
    {
		switch(mode)
		{
			case 0:
				if(dialog.isShowing())
		    	{
		    		try 
		      		{ 
		    			// A dismiss failure is logged through the activity instead of escaping
		    			// from run.
		    			dialog.dismiss(); 
		      		}
		      		catch(Exception e) 
		      		{ 
		      			activity.logMessage("dismiss: " + e.toString());
		      		}
		    	}	
				
				break;
				
			default:
				dialog.showDialogDefault();
				break;
		}
    	
    }     
    
    public DialogDismissRunnable(TrackListActivity parent, CustomDialogFragment dialog2, int setMode) { mode = setMode; activity = parent; dialog = dialog2; }
}
