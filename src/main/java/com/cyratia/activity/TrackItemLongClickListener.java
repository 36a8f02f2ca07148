/*
 * Handles long presses in two lists chosen by mode. In mode 0, on the track list, it fetches the
 * pressed File and opens the track menu. In any other mode, on a label list, it asks before
 * removing the pressed label. The parent object is a TrackListActivity in mode 0 and the label
 * dialog's LabelDialogShowListener otherwise.
 */
package com.cyratia.activity;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.CustomDialogFragment;

import java.io.File;

final class TrackItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	public final int mode;
	final Object parent;

	@Override public final boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id)
    {
    	switch(mode)
        {
        	case 0:
        	{
                final File itemFile = (File) ((TrackListActivity) parent).trackList.getItemAtPosition(pos);
            	((TrackListActivity) parent).showTrackMenu(pos, itemFile);	
            	break;
        	}
        	   
        	default:
        	{
        		final LabelDialogShowListener listener = (LabelDialogShowListener) parent;
        		final TrackListActivity activity = listener.activity;
				final String value = listener.labels[pos];
				final int key = listener.index;
				
            	CustomDialogFragment dialog = new CustomDialogFragment(activity);
				dialog.setTitle("Label:  " + value);
				// With key 2 the message reads "Remove from Label-List2 ?";
				// RemoveLabelClickListener does the removal only when the positive button is
				// pressed.
				dialog.setMessage("Remove from Label-List" + key + " ?");
				RemoveLabelClickListener clickListener = new RemoveLabelClickListener(key, activity, value);
				
				dialog.setPositiveButton(activity.okLabel, clickListener);
				dialog.setNegativeButton(activity.cancelLabel, null);
				
    			dialog.showDialog(false);
    			
    			((LabelDialogShowListener) parent).dialog.dismiss();	// close the label list dialog
    		}
        }

   		// Returning true consumes the long press, so the list does not also treat it as a normal
   		// click.
   		return true;	
	}

	// construct
	public TrackItemLongClickListener(int _mode, Object context) { mode = _mode; parent = context; }
}
