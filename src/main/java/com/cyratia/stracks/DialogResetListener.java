/*
 * Handles dialog button clicks chosen by kind, and the kind also sets how owner is cast:
 * sTracksConfig for 0, 2, 3 and 5, sTracksInit for 4, and DialogActionListener2 for any kind above
 * 6. Kinds 1 and 6 do nothing.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.dialog.CustomDialogFragment;

final class DialogResetListener implements DialogInterface.OnClickListener {

	public final int kind;
	final Object owner;

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		switch (this.kind)
		{
			// Save
			case 0:
				((sTracksConfig) this.owner).setupViewPager();
				((sTracksConfig) this.owner).refreshLayout();
				((sTracksConfig) this.owner).saveLayout();
				((sTracksConfig) this.owner).saveConfig(true);
				// Of the config cases, only the save case dismisses the dialog itself.
				dialog.dismiss();
				break;
				
			case 1:
				break;

			case 2:
				((sTracksConfig) this.owner).saveLayout();
				break;
				
			case 3:
				((sTracksConfig) this.owner).openHelpPage("sensors.html");
				break;
				
			case 4:
				((sTracksInit) this.owner).antDialogView = null ;
				dialog.dismiss();
				break;
				
			// reset ANT+ scanning
			case 5:
				sTracksConfig owner = (sTracksConfig) this.owner;
				// With antState 0 the restart is sent at once; any other state first asks for
				// confirmation, with a checkbox that chooses whether devices are also
				// disconnected.
				if (owner.antState == 0)
					owner.sendServiceCommand("ant_restart", "", null);
				else {
					CustomDialogFragment d = new CustomDialogFragment (owner, "ANT+  Reset") ;
					d.setMessage("Restart Scanning");
					final CheckBox abort = d.newCheckBox();
					abort.setTextSize(18) ;
					abort.setText(" disconnect devices");
					abort.setChecked(false);
					LinearLayout layout = new LinearLayout(owner);
					layout.addView(abort);
					owner.setViewLeftMargin(abort, 10);
					d.wrapView(layout);
					// The checkbox is passed on so the kind 6 click listener can read its state
					// when OK is pressed.
					d.setPositiveButton(owner.okText, new DialogClickListener(owner, abort, 6));
					d.setNegativeButton(owner.cancelText, new DialogActionListener(owner, 1));
					d.showDialog(false);
				}
				break;
				
			case 6:
				break;

			// Kinds above 6 expect a DialogActionListener2 owner; they unlock its pager before
			// closing.
			default:
				((DialogActionListener2) this.owner).owner.unlockPager();
				dialog.dismiss();
		}
	}

	public DialogResetListener(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}
}
