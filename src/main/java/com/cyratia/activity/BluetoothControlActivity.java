/*
 * Shows one BLE device's GATT services and characteristics and toggles notifications on a chosen
 * characteristic. onCreate reads the device name and address from the intent, wires the views,
 * registers a receiver for four GATT actions and binds BluetoothLeService. onDestroy releases
 * both. populateServicesList turns the discovered services into parallel group and child lists for
 * an expandable list view. characteristicLists keeps the matching characteristic objects at the
 * same group and child positions.
 */
package com.cyratia.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ble.scan.GattServices;
import app.ble.scan.GattUuids;

import com.cyratia.share.bluetooth.BluetoothLeService;
import com.cyratia.stracks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothControlActivity extends FragmentActivity
{
  /**
   * The outer index follows the service group and the inner index the characteristic child, in
   * adapter order. It is replaced on every populateServicesList call.
   */
  ArrayList characteristicLists;
  Button actionButton;
  /**
   * The characteristic whose notifications were last started, or null. toggleNotification uses it
   * to stop that characteristic.
   */
  private BluetoothGattCharacteristic notifyCharacteristic;
  TextView stateView;
  TextView dataView;
  boolean connected;
  ExpandableListView servicesList;
  BluetoothLeService leService;
  String deviceName;
  String deviceAddress;
  private final ServiceConnection serviceConnection;
  private final BroadcastReceiver gattUpdateReceiver;

  public BluetoothControlActivity()
  {
    new Handler();
    characteristicLists = new ArrayList();
    connected = false;
    this.serviceConnection = new BluetoothServiceConnection(this);
    this.gattUpdateReceiver = new BluetoothEventReceiver(this);
  }

  /**
   * Returns false and leaves the list untouched when services_list is null. For each service it
   * adds one NAME/UUID map to the group list and a list of NAME/UUID maps, one per characteristic,
   * to the child list. For example, two services with 3 and 1 characteristics give 2 groups with
   * child lists of sizes 3 and 1. Names come from the UUID lookup tables.
   */
  static boolean populateServicesList(final BluetoothControlActivity activity, final List services_list)
  {
    if (services_list == null) return false;
    ArrayList results_list0 = new ArrayList();
    ArrayList results_list1 = new ArrayList();
    // Replaced before the loop so characteristics from an earlier discovery cannot shift the
    // positions that the adapter shows.
    activity.characteristicLists = new ArrayList();

    for( Object so : services_list )
    {
      BluetoothGattService service = (BluetoothGattService) so;
      HashMap svc_hmap = new HashMap();
      String svc_uuid = service.getUuid().toString();
      String svc_name = GattServices.lookup(svc_uuid);
      svc_hmap.put( "NAME", svc_name );
      svc_hmap.put( "UUID", svc_uuid );
      results_list0.add( svc_hmap );

      ArrayList<HashMap<String, String>> characteristics_results = new ArrayList();
      List<BluetoothGattCharacteristic>  characteristics_list =  service.getCharacteristics();
      ArrayList<BluetoothGattCharacteristic> characteristics_list0 = new ArrayList();

      for( BluetoothGattCharacteristic cso : characteristics_list )
      {
        BluetoothGattCharacteristic charac = cso;
        characteristics_list0.add( charac );

        HashMap results_hmap = new HashMap();
        String uuid = charac.getUuid().toString();
        String name = GattUuids.lookup(uuid);
        results_hmap.put("NAME", name);
        results_hmap.put("UUID", uuid);
        characteristics_results.add( results_hmap );
      }

      activity.characteristicLists.add( characteristics_list0 );
      results_list1.add( characteristics_results );
    }

    // Groups and children share the same two-line layout, with NAME in text1 and UUID in text2.
    activity.servicesList.setAdapter( new SimpleExpandableListAdapter(activity, results_list0, android.R.layout.simple_expandable_list_item_2, new String[] { "NAME", "UUID" }, new int[] { android.R.id.text1, android.R.id.text2 }, results_list1, android.R.layout.simple_expandable_list_item_2, new String[] { "NAME", "UUID" }, new int[] { android.R.id.text1, android.R.id.text2 }) );
    return true;
  }

  /**
   * Bit 0x10 is the GATT notify property. If it is set, notifications start and the characteristic
   * is remembered. Otherwise notifications stop on the remembered one and it is cleared, so
   * picking a non-notifying characteristic switches the current one off.
   */
  final void toggleNotification(final BluetoothGattCharacteristic characteristic)
  {
    characteristic.getUuid();
    characteristic.getPermissions();
    int properties = characteristic.getProperties();
    if( (properties & 0x10) != 0 )
    {
      leService.startNotification( characteristic );
      this.notifyCharacteristic = characteristic;
    }
    else
    {
      BluetoothGattCharacteristic characteristic1 = this.notifyCharacteristic;
      if( characteristic1 != null )
        leService.stopNotification( characteristic1 );
      this.notifyCharacteristic = null;
    }
  }

  @Override
  public final void onCreate( final Bundle data )
  {
    super.onCreate( data );
    setContentView( R.layout.ble_services_list );
    Intent intent = this.getIntent();
    this.deviceName = intent.getStringExtra("DEVICE_NAME");
    this.deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
    this.getActionBar().setTitle( this.deviceName );
    ((TextView) this.findViewById(R.id.device_address)).setText( this.deviceAddress );
    Button s_button = (Button)this.findViewById( R.id.connectBtn );
    this.actionButton = s_button;
    s_button.setOnClickListener( new ToolbarClickListener( this, 8 ) );
    ExpandableListView services = (ExpandableListView) this.findViewById(R.id.services_list);
    servicesList = services;
    servicesList.setOnChildClickListener( new CharacteristicClickListener( this ) );
    this.stateView = (TextView) this.findViewById(R.id.connection_status);
    this.dataView = (TextView) this.findViewById(R.id.data_value);

    // The receiver is registered before the service is bound, so it is already listening when the
    // connection callback runs.
    IntentFilter gatt_filter = new IntentFilter();
    gatt_filter.addAction("ACTION_CONNECTED");
    gatt_filter.addAction("ACTION_DISCONNECTED");
    gatt_filter.addAction("ACTION_SERVICES_DISCOVERED");
    gatt_filter.addAction("ACTION_DATA_AVAILABLE");

    Log.i("BLE Sample", "registerReceiver");
    this.registerReceiver( this.gattUpdateReceiver, gatt_filter);
    Log.i("BLE Sample", "bindService");
    // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not running.
    this.bindService( new Intent( this, BluetoothLeService.class ), this.serviceConnection, 1 );
  }

  @Override
  protected final void onDestroy()
  {
    super.onDestroy();
    // Releases exactly the receiver and binding set up in onCreate, once per activity instance.
    this.unregisterReceiver( this.gattUpdateReceiver );
    this.unbindService( this.serviceConnection );
  }

  @Override
  protected final void onPause()
  {
    super.onPause();
  }

  @Override
  protected final void onResume()
  {
    super.onResume();
  }
}
