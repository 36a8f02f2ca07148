package com.cyratia.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Removes one label from the '@'-separated label string chosen by labelIndex (1 to 3) and saves it
 * to preferences.
 */
final class RemoveLabelClickListener implements DialogInterface.OnClickListener
{
	final int						labelIndex;
	final String					label;
	final TrackListActivity			activity;

	@Override public final void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences.Editor prefsEditor = activity.prefs.edit();   
		
		switch(labelIndex)
		{
			case 1:
				// Only whole labels are matched, so a label at the start or end of the string is also
				// removed; with "a@b@c", removing "b" gives "a@c".
				activity.trackLabels1 = removeLabel(activity.trackLabels1, label);  // remove label
				prefsEditor.putString("track_labels1", activity.trackLabels1);
				activity.showStatus(activity.trackLabels1); // refresh
				break;
				
			case 2:
				activity.trackLabels2 = removeLabel(activity.trackLabels2, label);  // remove label
				prefsEditor.putString("track_labels2", activity.trackLabels2);
				activity.showStatus(activity.trackLabels2); // refresh
				break;
				
			case 3:
				activity.trackLabels3 = removeLabel(activity.trackLabels3, label);  // remove label
				prefsEditor.putString("track_labels3", activity.trackLabels3);
		 		activity.showStatus(activity.trackLabels3); // refresh
				break;
				
			// Any other index changes nothing, but the empty edit is still committed.
			default: break;
		}
		
	 	// commit() writes synchronously, on the thread that runs the click handler.
	 	prefsEditor.commit();
	}
	
	// construct
	RemoveLabelClickListener(int _labelIndex, TrackListActivity parent, String value) { activity = parent; labelIndex = _labelIndex; label = value; }

	// rebuild the '@'-separated string without the parts equal to label
	static String removeLabel(String labels, String label)
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (String part : labels.split("@", -1))
		{
			if (part.equals(label)) continue;
			if (!first) result.append('@');
			result.append(part);
			first = false;
		}
		return result.toString();
	}
}
