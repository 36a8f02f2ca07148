/*
 * Writes a coloured line of text into the map activity's detail view in mode 0, or its sub-detail
 * view in any other mode, reaching both through the host map view's activity.
 */
package com.cyratia.activity;

final class SetTextColorRunnable implements Runnable
{
	public final int mode;
	final WayPointMapView host;
	final int color;
	final String text;

	@Override public final void run()
	{
		switch(mode)
		{
			case 0:
	        	host.activity.detailView.setTextColor(color);  
	        	host.activity.detailView.setText(text);
	  			break;

			default:
	        	host.activity.subDetailView.setTextColor(color);  
	        	host.activity.subDetailView.setText(text);
	  			break;
		}
	}

	// construct
	public SetTextColorRunnable(WayPointMapView parent, int _color, String _text, int _mode) { mode = _mode; host = parent; color = _color; text = _text; }
}
