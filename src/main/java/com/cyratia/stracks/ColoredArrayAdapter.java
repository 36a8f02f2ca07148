package com.cyratia.stracks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Colours list rows to match the dialog style and marks the selected entry in red.
 */
final class ColoredArrayAdapter extends ArrayAdapter {
	
    final sTracksConfig config;

	ColoredArrayAdapter(sTracksInit config, sTracksInit context, ArrayList list) {
		super(context, R.layout.listview_item, list);
		this.config = config;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Colours are set on every call because rows are reused and may still hold the colours of
        // another item.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        switch(config.dialogStyle) {
        case 0:
            tv.setBackgroundColor(0xFF000000);
            tv.setTextColor(0xFFDDDDDD);
        	break;
        case 2:
            tv.setTextColor(0xFF333333);
        	break;
        case 4:
            tv.setTextColor(0xFF555555);
        	break;
        default:
            tv.setTextColor(0xFFCCCCCC);
        	break;
        }
		// Items must be SettingsItem objects, or this cast throws.
		SettingsItem pi = (SettingsItem) getItem(position);
		if(pi.name.equals(config.selectedName))
			tv.setTextColor(0xFFC00000);        	        		
        return tv;
    }    	
}
