/*
 * Performs one UI action chosen by kind when run: 0 starts an activity, 1 shows a custom toast
 * with the launcher icon, 2 shows a long toast, and 3 or any other value shows a short toast.
 */
package com.cyratia.service;

import android.content.Intent;
import android.widget.Toast;

import app.dialog.CustomToast;
import com.cyratia.stracks.R;

final class ServiceRunnable implements Runnable
	{
	final Object target;
	final Object payload;
	public final int kind;
	
	@Override public void run()
		{
		// target and payload must have the types each case casts to, or run throws
		// ClassCastException.
		switch (kind)
			{
			case 0: ((DataService) target).startActivity ((Intent) payload); break;
			case 1:
				{
				CustomToast toast = new CustomToast (((DataService) target).getBaseContext(), (String) payload, R.drawable.ic_launcher_48);
				toast.setDisplayTime (-1);
				toast.show();
				break;
				}
			case 2: Toast.makeText (((GpsPlayer) target).context, (String) payload, Toast.LENGTH_LONG).show(); break;
			case 3: Toast.makeText (((GpsService) target).getBaseContext(), (String) payload, Toast.LENGTH_SHORT).show(); break;
			default: Toast.makeText (((ProviderService) target).getBaseContext(), (String) payload, Toast.LENGTH_SHORT).show(); break;
			}
		}

	
	public ServiceRunnable (Object service, Object parameter, int type)
		{
		kind = type;
		target = service;
		payload = parameter;
		}
	}
