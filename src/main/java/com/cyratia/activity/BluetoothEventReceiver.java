/*
 * Broadcast receiver that copies Bluetooth LE events into the fields and views of a
 * BluetoothControlActivity, matching plain action strings. Connect and disconnect events update
 * the state label and the button text. Service discovery fills the services list from the
 * activity's leService, and data events show the EXTRA_DATA string. When populateServicesList
 * rejects the discovered services, a dialog reports it, and cancelling that dialog ends the
 * activity through CancelListener mode 0.
 */
package com.cyratia.activity;

import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ExpandableListAdapter;

import app.dialog.CustomDialogFragment;

import java.util.List;

/**
 * Intent Listener and Receiver for BLE operations
 */
final class BluetoothEventReceiver extends BroadcastReceiver
{
    final BluetoothControlActivity activity;

    /**
     * Handle Bluetooth Events
     *
     * @param context the Context
     * @param intent  the Intent to process
     */
    @Override public final void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        Log.i("BLE Sample", "onReceive: action = " + action);

        if (action.equals("ACTION_CONNECTED"))
        {
            activity.connected = true;
            activity.stateView.setText("connected");
            activity.actionButton.setText("disconnect");
        }
        else if (action.equals("ACTION_DISCONNECTED"))
        {
            activity.connected = false;
            activity.stateView.setText("disconnected");
            activity.actionButton.setText("connect");
            // On disconnect the adapter is dropped so stale services are no longer listed, and the
            // data label is reset.
            activity.servicesList.setAdapter((ExpandableListAdapter) null);
            activity.dataView.setText("No Data");
        }
        else if ("ACTION_SERVICES_DISCOVERED"
                .equals(action))
        {
            List<BluetoothGattService> services;
            services = activity.leService.getServices();
            // A false result from populateServicesList is the only case that opens the dialog.
            if (!BluetoothControlActivity.populateServicesList(activity, services))
            {
                CustomDialogFragment dialog =
                        new CustomDialogFragment(activity);
                dialog.setTitle(activity.deviceName);
                dialog.setMessage("No Heartrate Monitor");
                dialog.setPositiveButton("Continue", new ActionDialogListener(0, this));
                // Cancel goes to CancelListener mode 0, which takes this receiver's activity and
                // finishes it.
                dialog.setOnCancelListener(new CancelListener(0, this));
                dialog.showDialog(false);
            }
        }
        else if ("ACTION_DATA_AVAILABLE".equals(action))
        {
            String data = intent.getStringExtra("EXTRA_DATA");
            activity.dataView.setText(data);
        }
    }

    BluetoothEventReceiver(BluetoothControlActivity _activity)
    {
        activity = _activity;
    }
}
