/*
 * Opens the label editor for one of three label lists on a button click, passing the shared text
 * field with that list's title and index.
 */
package com.cyratia.activity;

import android.view.View;
import android.widget.EditText;

final class LabelButtonClickListener implements View.OnClickListener
{
	public final int action;
	final EditText input;
	final TrackListActivity activity;
	
	@Override public final void onClick(View view)
	{
		switch(action)
		{
			case 0: activity.showLabelDialog("Label 1", input, 1); break;
			case 1: activity.showLabelDialog("Label 2", input, 2); break;
			// Any action other than 0 or 1 falls through to list 3.
			default: activity.showLabelDialog("Label 3", input, 3); break;
		}
	}
	
	public  LabelButtonClickListener(TrackListActivity parent, EditText item, int mode)
	{
		action = mode;
		activity = parent;
		input = item;
	}
}
