/*
 * Child-click listener for the Bluetooth services list that turns a group and child position into
 * a GATT characteristic and toggles its notification through the activity.
 */
package com.cyratia.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

final class CharacteristicClickListener implements ExpandableListView.OnChildClickListener
{
    final BluetoothControlActivity activity;

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v,
                                      int groupPosition, int childPosition, long id)
    {
        // Returning false while no characteristic lists exist leaves the click unconsumed.
        // Otherwise the group picks the outer list entry and the child picks the characteristic
        // inside it.
        if (activity.characteristicLists == null)
            return false;
        final BluetoothGattCharacteristic characteristic =
                ((ArrayList<BluetoothGattCharacteristic>)
                        activity.characteristicLists.get(groupPosition)).get(childPosition);
        activity.toggleNotification(characteristic);
        return true;
    }

    CharacteristicClickListener(BluetoothControlActivity _activity)
    {
        activity = _activity;
    }
}
