/*
 * Dialog helper bound to the activity that passes its host and string straight to the base class.
 */
package com.cyratia.stracks;

import androidx.fragment.app.FragmentActivity;

import ui.FragmentDialogBase;

final class ActivityDialog extends FragmentDialogBase {
	
	ActivityDialog(FragmentActivity sTracksActivity, String str) {
        super(sTracksActivity, str);
    }
}
