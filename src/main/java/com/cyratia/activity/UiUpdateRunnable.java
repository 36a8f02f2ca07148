/*
 * Performs one of eleven UI updates selected by mode. Each mode casts context and payload to its
 * own types: the track list activity, an import task, a touch listener, an info or address lookup
 * task, the waypoint map activity or a web view activity, with text, a File, a button, a progress
 * dialog, an Address or a URL. Constructor arguments must therefore match the mode, or the cast in
 * run throws.
 */
package com.cyratia.activity;

import android.location.Address;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.ProgressDialog;

import com.cyratia.stracks.R;

import java.io.File;

final class UiUpdateRunnable implements Runnable
{
	public final int mode;
	final Object context, payload;

	@Override public final void run()
	{
		int i;
		String text;
		
		switch(mode)
		{
			case 0:
				((TrackListActivity) context).topBar.setText((Spannable) payload);
				break;
				
			// Modes 1 and 2 both open the track editor for the imported file under the import
			// task's name.
			case 1:
				((TrackImportTask) context).activity.editTrack((File) payload, ((TrackImportTask) context).name);
				break;

			case 2:
				((TrackImportTask) context).activity.editTrack((File) payload, ((TrackImportTask) context).name);
		        break;

			// Payload is the touched button; the help button keeps its own drawable, the others
			// get a flat light background.
			case 3: // set button colour ...
				
				if(((TextView) payload).getId() == R.id.help_button)
				{
                 	((TextView) payload).setTextColor(0xFFC0C0C0);// light grey 	
                 	((TextView) payload).setBackground(((TrackListTouchListener) context).backgroundDrawable);
				}
				else 
				{
            		((TextView) payload).setTextColor(0xFF000000);// black
            		((TextView) payload).setBackgroundColor(0xFFF0F0F0);  	
				}
				
				break;
				
			// Mode 4 marks the tab for the directory in payload. All four tabs first get the
			// header colour, then the matching tab turns black and the bottom buttons are
			// relabelled.
			case 4:
				((TrackListActivity) context).localTab.setBackgroundColor(((TrackListActivity) context).sTracksHeaderColor);
		        ((TrackListActivity) context).sTracksTab.setBackgroundColor(((TrackListActivity) context).sTracksHeaderColor);
		        ((TrackListActivity) context).stravaTab.setBackgroundColor(((TrackListActivity) context).sTracksHeaderColor);
		        ((TrackListActivity) context).trashTab.setBackgroundColor(((TrackListActivity) context).sTracksHeaderColor);
		                      
		        // Directories are compared by reference, so payload must be the very File held by
		        // the activity. A File with an equal path highlights no tab and leaves the buttons
		        // as they were.
		        if(((File) payload) == ((TrackListActivity) context).trackDir) {
			        ((TrackListActivity) context).localTab.setBackgroundColor(0xFF000000);// active tab
			        ((TrackListActivity) context).ascentSortButton.setText(((TrackListActivity) context).syncLabel);     // restore other buttons ...
			        ((TrackListActivity) context).distanceSortButton.setText(((TrackListActivity) context).filterLabel);
			        ((TrackListActivity) context).timeSortButton.setText("Exit");
			        ((TrackListActivity) context).ascentSortButton.setVisibility(View.VISIBLE);
					((TrackListActivity) context).distanceSortButton.setVisibility(View.VISIBLE);	
					((TrackListActivity) context).timeSortButton.setVisibility(View.VISIBLE);                
		        }
		
		        // The server and Strava tabs share one button set, with the middle button as
		        // refresh instead of filter.
		        if(((File) payload) == ((TrackListActivity) context).serverDir) {
			        ((TrackListActivity) context).sTracksTab.setBackgroundColor(0xFF000000); 
			        ((TrackListActivity) context).ascentSortButton.setText(((TrackListActivity) context).syncLabel);   
			        ((TrackListActivity) context).distanceSortButton.setText(((TrackListActivity) context).refreshLabel); 
			        ((TrackListActivity) context).timeSortButton.setText("Exit");
			        ((TrackListActivity) context).ascentSortButton.setVisibility(View.VISIBLE);
					((TrackListActivity) context).distanceSortButton.setVisibility(View.VISIBLE);	
					((TrackListActivity) context).timeSortButton.setVisibility(View.VISIBLE);                
		        }
		      
		        if(((File) payload) == ((TrackListActivity) context).stravaDir) {
			        ((TrackListActivity) context).stravaTab.setBackgroundColor(0xFF000000); 
			        ((TrackListActivity) context).ascentSortButton.setText(((TrackListActivity) context).syncLabel);  
			        ((TrackListActivity) context).distanceSortButton.setText(((TrackListActivity) context).refreshLabel);
			        ((TrackListActivity) context).timeSortButton.setText("Exit");
			        ((TrackListActivity) context).ascentSortButton.setVisibility(View.VISIBLE);
					((TrackListActivity) context).distanceSortButton.setVisibility(View.VISIBLE);	
					((TrackListActivity) context).timeSortButton.setVisibility(View.VISIBLE);                
		        }               
		                
		        // The trash tab hides the two sort buttons and turns the third into the
		        // empty-trash action.
		        if(((File) payload) == ((TrackListActivity) context).trashDir) {
			        ((TrackListActivity) context).trashTab.setBackgroundColor(0xFF000000);
			        ((TrackListActivity) context).ascentSortButton.setVisibility(View.GONE);
					((TrackListActivity) context).distanceSortButton.setVisibility(View.GONE);	
					((TrackListActivity) context).timeSortButton.setVisibility(View.VISIBLE);                
			        ((TrackListActivity) context).timeSortButton.setText(((TrackListActivity) context).emptyTrashTitle);
		        }
      
				break;
				
			// Mode 5 switches the progress dialog to a kilobyte count and resets it to zero.
			case 5: ((ProgressDialog) payload).setProgressNumberFormat("%d / %d kb");
					((ProgressDialog) payload).setProgress(0);
					
					break;
					
			case 6:	((TrackInfoLoadTask) context).view.setText((String) payload);
					break;
					
			case 7: ((ProgressDialog) payload).show();
					break;
					
			// Mode 8 writes an address into the lookup task's view, one part per line.
			case 8:
		    	int n = ((Address) payload).getMaxAddressLineIndex();
				
		    	// A single address line is split at commas and trimmed, so "12 Main St,
		    	// Springfield" becomes two lines. With several lines, each line is used whole.
		    	if(n + 1 == 1)
		    	{
		    		String [] elements = ((Address) payload).getAddressLine(0).split(",");
		    		for(i = 0, text = ""; i < elements.length; i++)
		    			text = text + (i > 0 ? "\n" : "") + elements[i].trim();
		    		((AddressLookupTask) context).view.setText(text);
		    	}
		    	else
		    	{
		    		// An Address with no lines has a max index of -1, so this loop does not run
		    		// and the view is cleared.
		    		for(i = 0, text = ""; i <= n; i++)
		    			text = text + (i > 0 ? "\n" : "") + ((Address) payload).getAddressLine(i);
		    		((AddressLookupTask) context).view.setText(text);
		    	}
				
				break;
				
			case 9:	Toast.makeText(((WayPointMapActivity) context).activity, (String) payload, Toast.LENGTH_SHORT).show();
					break;
					
			// Any other mode applies the activity's progress value as the initial scale, then
			// loads the payload URL.
			default:
				WebViewActivity activity = (WebViewActivity) context;
				activity.webView.setInitialScale(activity.progress);
				activity.webView.loadUrl((String) payload);
		}
	}

	// construct
	public UiUpdateRunnable(Object parent, Object text, int action) { mode = action; context = parent; payload = text; }
}
