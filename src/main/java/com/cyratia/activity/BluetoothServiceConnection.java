/*
 * Receives the bind callbacks of the BLE service for a BluetoothControlActivity and stores the
 * outcome in that activity's leService field. On connect, the binder is turned into a
 * BluetoothLeService. If that yields null, a toast and a log entry report it; otherwise a connect
 * request to the activity's deviceAddress is sent at once and its boolean result is logged. On
 * disconnect the field is cleared, so the activity no longer holds a stale service.
 */
package com.cyratia.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.cyratia.share.bluetooth.BluetoothLeService;

/*****************************************************************************************
 * 
 * BluetoothServiceConnection [ServiceConnection]: BLE service connection, connects to the 
 * passed Bluetooth device via BluetoothLeService
 *
 *****************************************************************************************/
final class BluetoothServiceConnection implements ServiceConnection {
		
	final BluetoothControlActivity activity;
	
	// Constructor
	BluetoothServiceConnection(BluetoothControlActivity activity) {
		this.activity=activity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName,IBinder service) {
		Log.i("BLE Sample","onServiceConnected");
		activity.leService=BluetoothLeService.getService(service);
		if(activity.leService==null) {
			Toast.makeText(activity,"onServiceConnected: service == null",Toast.LENGTH_LONG).show();
			Log.d("BLE Sample","Could not initialize BT Service");			
		}
		else {
			// deviceAddress is read here, inside the callback, so it must be set on the activity
			// before the bind completes.
			boolean result=activity.leService.connect(activity.deviceAddress,0);
			Toast.makeText(activity,"onServiceConnected: service != null",Toast.LENGTH_LONG).show();
			Log.i("BLE Sample","Connect request result="+result);						
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		Log.i("BLE Sample","onServiceDisConnected");
		activity.leService=null;
	}
	
}
