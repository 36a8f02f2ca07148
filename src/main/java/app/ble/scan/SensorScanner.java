/*
 * Builds a dialog for scanning Bluetooth LE sensors and keeps its views in step with a connection
 * state set by the caller. A caller first sets options and texts (language, sensor filter, header,
 * layout, title, state), then calls init, which checks the adapter, builds the dialog's views and
 * shows it. startScan clears the list and hands service-UUID filters to StartScanTask.
 * stopScanning stops the scan and reports when nothing was found. refreshUi redraws the device row
 * after setters change state, title, subtitle or battery text. Subclasses receive results through
 * the abstract hooks.
 */
package app.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;

import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksInit;

import java.util.ArrayList;
import java.util.UUID;

public abstract class SensorScanner {

  FragmentActivity activity;
  BluetoothAdapter bluetoothAdapter;
  BluetoothLeScanner leScanner;
  ScanCallback scanCallback;
  /**
   * One of "all", "hrt", "pwr", "cad", "tmp" or "fit"; init uses it to pick the dialog title and
   * startScan uses it to pick which service UUIDs to scan for.
   */
  String sensorFilter;

  CustomDialogFragment panel;
  /**
   * Found devices for the current scan; startScan empties it, and stopScanning reports "no
   * devices" when it is still empty.
   */
  ArrayList devices;
  ArrayList foundDevices;
  Handler handler;
  LinearLayout contentLayout;
  LinearLayout deviceRow;
  LinearLayout deviceList;
  ScrollView scrollView;
  CheckBox autoConnectBox;
  CheckBox filterBox;
  TextView messageView;
  TextView titleView;
  TextView subtitleView;
  TextView statusView;
  String filterText;
  String titleText;
  String subtitleText;
  String batteryText;
  /**
   * Pending message for the next refreshUi; it is shown once and then reset to "", so each
   * setMessage call is displayed a single time.
   */
  String messageText;
  int messageColor;
  boolean hasHeader;
  boolean hasFilterOption;
  boolean hasAutoConnectOption;
  boolean autoConnectEnabled;
  boolean filterEnabled;
  /**
   * Connection state used as an index into stateColors: 0 not connected, 1 connected without data,
   * 2 connected. refreshUi and init skip the colour step for -1.
   */
  int state;
  View progressView;
  /**
   * Zero means no header logo; useHeaderResource sets it, and init reads it, so it must be called
   * before init.
   */
  int headerResId;
  int headerTextResId;
  /**
   * Zero means no custom layout is inflated, in which case progressView stays null;
   * setProgressVisible dereferences progressView, so useLayoutResource must be called before init.
   */
  int layoutResId;

  String scanningText;
  String noDeviceText;
  String noOtherDeviceText;
  String btDevicesText;
  String heartRateText;
  String powerText;
  String cadenceText;
  String temperatureText;
  String connectText;
  String disconnectText;
  String notConnectedText;
  String noDataText;

  // text colors for the states: not connected, no data, connected
  static int stateColors[] = new int[] {0xFFBBBBBB, 0xFF666666, 0xFF008015};

  /**
   * Bluetooth service UUIDs in the standard 128-bit form built on the Bluetooth base UUID;
   * startScan turns each into a ScanFilter.
   */
  static String heartRateServiceUuid = "0000180d-0000-1000-8000-00805f9b34fb";
  static String cyclingPowerServiceUuid = "00001818-0000-1000-8000-00805f9b34fb";
  static String cscServiceUuid = "00001816-0000-1000-8000-00805f9b34fb";
  static String environmentalServiceUuid = "0000181a-0000-1000-8000-00805f9b34fb";
  static String fitnessMachineServiceUuid = "00001826-0000-1000-8000-00805f9b34fb";

  /**
   * The no-argument Handler binds to the looper of the calling thread, so the scanner must be
   * constructed on a thread that has one, normally the UI thread. The "XXX " placeholders in the
   * texts are removed before display.
   */
  public SensorScanner(sTracksInit activity) {
    headerResId = 0;
    headerTextResId = 0;
    layoutResId = 0;
    titleText = "";
    subtitleText = "";
    messageText = "";
    messageColor = 0xFF000000;
    batteryText = "";
    filterText = "";
    autoConnectEnabled = false;
    hasAutoConnectOption = false;
    filterEnabled = false;
    hasFilterOption = false;
    hasHeader = false;
    state = 0;
    scanningText = "Scanning for sensors  ...";
    noDeviceText = "No XXX devices detected.";
    noOtherDeviceText = "No other XXX devices detected.";
    btDevicesText = "BT Devices";
    heartRateText = "Heartrate";
    powerText = "Power";
    cadenceText = "Cadence";
    temperatureText = "Temperature";
    connectText = "Connect";
    disconnectText = "Disconnect";
    notConnectedText = "Not Connected";
    noDataText = "No XXX Data";
    this.activity = activity;
    sensorFilter = "all";
    handler = new Handler();
    devices = new ArrayList();
    foundDevices = new ArrayList();
  }

  /**
   * Called while a scan is running, since it needs panel, leScanner and scanCallback from init. It
   * restores the button to "Scan" before stopping.
   */
  final void stopScanning() {
    TextView okButton = panel.getOkButton();
    okButton.setText("Scan");
    okButton.setTextColor(0xFF000000);
    
    // Drops every pending runnable on the handler, including a ConnectTimeout posted by
    // showMessage, so none fires after the scan ends.
    handler.removeCallbacksAndMessages(null);
    leScanner.stopScan(scanCallback);

    setProgressVisible(false);

    if (devices.size() == 0) {
      // With a device already connected (state 2) the wording says "other" devices. In English,
      // "No other XXX devices detected." becomes "No other devices detected." after the
      // placeholder is removed.
      String noDevice = state == 2 ? noOtherDeviceText : noDeviceText;
      showMessage(0xFFFF0000, 0, noDevice.replace("XXX ", ""));
    }
  }

  /**
   * Redraws the device row from the fields set by setTitle, setSubtitle, setState, setBatteryText
   * and setMessage; it also cancels pending handler callbacks such as a connect timeout.
   */
  public final void refreshUi() {
    handler.removeCallbacksAndMessages(null);
    setProgressVisible(false);

    if (messageText.equals(""))
      messageView.setVisibility(LinearLayout.GONE);
    else {
      messageView.setVisibility(LinearLayout.VISIBLE);
      messageView.setText(messageText);
      messageView.setTextColor(messageColor);
      messageText = "";
    }

    titleView.setText(titleText);
    titleView.setText(titleText);

    subtitleView.setText(subtitleText);
    updateBatteryView();

    TextView cancelButton = panel.getCancelButton();

    // An empty subtitle means no device is shown, so the row is hidden and the negative button
    // only closes the dialog; otherwise that button offers to disconnect.
    if (subtitleText.equals("")) {
      deviceRow.setVisibility(LinearLayout.GONE);
      cancelButton.setText("Done");
    } else {
      deviceRow.setVisibility(LinearLayout.VISIBLE);
      cancelButton.setText(disconnectText);
    }
    if (state != -1) {
      titleView.setTextColor(stateColors[state]);
      subtitleView.setTextColor(stateColors[state]);
    }

    if (state == 2)
      titleView.setTypeface(null, Typeface.BOLD);
    else
      titleView.setTypeface(null, Typeface.NORMAL);
  }

  final public int getState() {
    return state;
  }

  public final String getSensorFilter() {
    return sensorFilter;
  }

  public final void setAutoConnect(boolean enable) {
    autoConnectEnabled = enable;
  }

  /**
   * Fills the status line from state: "Not Connected" for 0, red "No Data" for 1, and the battery
   * level for 2. State must be a valid index here, since stateColors[state] is read before any
   * check.
   */
  final void updateBatteryView() {
    statusView.setTextColor(stateColors[state]);

    statusView.setVisibility(LinearLayout.VISIBLE);
    if (state == 0) {
      statusView.setText(notConnectedText);
    } else if (state == 1) {
      statusView.setTextColor(0xFFFF0000);
      statusView.setText(noDataText.replace("XXX ", ""));
    } else if (state == 2) {
      if (state == 2 && batteryText.equals(""))
        statusView.setVisibility(LinearLayout.GONE);
      else {
        statusView.setVisibility(LinearLayout.VISIBLE);

        // A value that fails to parse is treated like 0. For example, "abc" or "0" shows "Battery
        // ---", while "7" shows "Battery  7 %" in red because it is below 10.
        int batteryLevel;
        try {
          batteryLevel = Integer.parseInt(batteryText);
        } catch (Exception ex) {
          batteryLevel = 0;
        }

        statusView.setTextColor(stateColors[state]);
        if (batteryLevel == 0)
          statusView.setText("Battery  ---");
        else {
          if (batteryLevel < 10)
            statusView.setTextColor(0xFFFF0000);
          statusView.setText("Battery  " + batteryText + " %");
        }
      }
    }
  }

  /**
   * Only "Deutsch" changes the texts; any other value keeps the current ones. Call it before init,
   * because init copies the sensor label into filterText and the dialog title.
   */
  public final void setLanguage(String lang) {
    if (lang.equals("Deutsch")) {
      scanningText = "Suche nach Sensoren  ...";
      noDeviceText = "Keine XXX Sensoren gefunden.";
      noOtherDeviceText = "Keine weiteren XXX Sensoren gefunden.";
      btDevicesText = "BT Sensoren";
      heartRateText = "Herzfrequenz";
      powerText = "Leistung";
      cadenceText = "Trittfrequenz";
      temperatureText = "Temperatur";
      connectText = "Verbinden";
      disconnectText = "Trennen";
      notConnectedText = "Nicht verbunden.";
      noDataText = "Keine XXX Daten.";
    }
  }

  public final void setMessage(String message, int color) {
    messageText = message;
    messageColor = color;
  }

  public final void setSubtitle(String subtitle) {
    subtitleText = subtitle;
  }

  public final void setTitle(String title) {
    titleText = title;
  }

  public final void setBatteryText(String battery) {
    batteryText = battery;
  }

  public final void setState(int state) {
    this.state = state;
  }

  public final void setFilterEnabled(boolean filter) {
    filterEnabled = filter;
  }

  public final void enableHeader() {
    hasHeader = true;
  }

  public final void enableAutoConnectOption() {
    hasAutoConnectOption = true;
  }

  public final void setFilterOption(boolean enable) {
    hasFilterOption = enable;
  }

  public final void useHeaderResource() {
    headerResId = R.drawable.w_rh6;
  }

  public final void setHeaderTextResId(int resId) {
    headerTextResId = resId;
  }

  public final void useLayoutResource() {
    layoutResId = R.layout.header_btscan;
  }

  public final void setSensorFilter(String filter) {
    sensorFilter = filter;
  }

  /**
   * Only the final branch builds panel and its views. When the adapter is missing, onError is
   * called; when Bluetooth is off, an enable request is started. In both cases nothing is shown,
   * and methods that touch the views cannot be used yet.
   */
  public final void init() {
    BluetoothManager bluetoothManager = (BluetoothManager)activity.getSystemService(Context.BLUETOOTH_SERVICE);
    bluetoothAdapter = bluetoothManager.getAdapter();
    devices = new ArrayList();

    if (bluetoothAdapter == null)
      onError("BT Adapter not inialized.");
    else if (!bluetoothAdapter.isEnabled()) {
      Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
      activity.startActivity(enableIntent);
    } else {
      panel = new CustomDialogFragment(activity);
      panel.setNotCancelable();

      if (layoutResId != 0) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
        progressView = inflater.inflate(layoutResId, null);
        panel.setCustomView(progressView);
      }

      // Maps the filter code to a label for the title and the filter checkbox; an unknown code
      // leaves filterText as it was.
      if (sensorFilter.equals("all"))
        filterText = btDevicesText;
      if (sensorFilter.equals("hrt"))
        filterText = heartRateText;
      if (sensorFilter.equals("pwr"))
        filterText = powerText;
      if (sensorFilter.equals("cad"))
        filterText = cadenceText;
      if (sensorFilter.equals("tmp"))
        filterText = temperatureText;
      if (sensorFilter.equals("fit"))
        filterText = "Fitness Machine";

      panel.setTitle(filterText);
      if (headerResId != 0) {
        panel.setImagePadding(headerTextResId);
        panel.setLogo(headerResId, new DialogButtonListener(this, 0));
      }

      RelativeLayout relativeLayout = new RelativeLayout(activity);
      relativeLayout.setGravity(Gravity.CENTER);
      scrollView = new ScrollView(activity);
      deviceList = new LinearLayout(activity);
      deviceList.setOrientation(LinearLayout.VERTICAL);
      scrollView.addView(deviceList);
      relativeLayout.addView(scrollView);
      // -1 is MATCH_PARENT, so the scroll view fills the centred relative layout. These params
      // exist only because addView has just assigned them.
      scrollView.getLayoutParams().width = -1;
      scrollView.getLayoutParams().height = -1;
      messageView = panel.newTextView();
      messageView.setPadding(20, 25, 25, 25);
      messageView.setTextSize(18.0f);
      messageView.setTextColor(0xFFFF0000);
      messageView.setVisibility(LinearLayout.GONE);
      relativeLayout.addView(messageView);
      
      contentLayout = new LinearLayout(activity);
      contentLayout.setOrientation(LinearLayout.VERTICAL);
      contentLayout.setPadding(5, 5, 5, 10);
      titleView = panel.newTextView();
      titleView.setText(titleText);
      titleView.setSingleLine(true);
      titleView.setTextSize(18.0f);
      titleView.setPadding(20, 10, 0, 0);
      subtitleView = panel.newTextView();
      subtitleView.setText(subtitleText);
      subtitleView.setTextSize(17.0f);
      subtitleView.setSingleLine(true);
      subtitleView.setPadding(20, 0, 0, 0);
      statusView = panel.newTextView();
      statusView.setTextSize(17.0f);
      statusView.setSingleLine(true);
      statusView.setPadding(20, 0, 0, 0);
      updateBatteryView();

      if (state != -1) {
        titleView.setTextColor(stateColors[state]);
        subtitleView.setTextColor(stateColors[state]);
      }

      if (state == 2)
        titleView.setTypeface(null, Typeface.BOLD);
      else
        titleView.setTypeface(null, Typeface.NORMAL);

      deviceRow = new LinearLayout(activity);
      deviceRow.setOrientation(LinearLayout.VERTICAL);
      deviceRow.addView(titleView);
      deviceRow.addView(subtitleView);
      deviceRow.addView(statusView);
      View separator = new View(activity);
      separator.setBackgroundColor(-7829368);
      deviceRow.addView(separator);
      // The separator's layout params are created by addView, so its height and margin can only be
      // set after it is added.
      separator.getLayoutParams().height = 2;
      ((LinearLayout.LayoutParams)separator.getLayoutParams()).topMargin = 20;

      if (subtitleText.equals(""))
        deviceRow.setVisibility(LinearLayout.GONE);

      deviceRow.setOnClickListener(new DeviceClickListener(0, this));

      contentLayout.addView(deviceRow);
      autoConnectBox = new CheckBox(activity);
      autoConnectBox.setTextSize(17.0f);
      autoConnectBox.setTextColor(0xFF333333);
      autoConnectBox.setText("  Auto Connect");
      autoConnectBox.setChecked(autoConnectEnabled);
      filterBox = new CheckBox(activity);
      filterBox.setTextSize(17.0f);
      filterBox.setTextColor(0xFF333333);
      filterBox.setText("  Filter  (" + filterText + ")");
      filterBox.setChecked(filterEnabled);

      contentLayout.addView(relativeLayout);
      
      
      ((LinearLayout.LayoutParams)relativeLayout.getLayoutParams()).weight = 1.0f;

      if (hasFilterOption || hasAutoConnectOption) {
        separator = new View(activity);
        separator.setBackgroundColor(-4144960);
        contentLayout.addView(separator);
        separator.getLayoutParams().height = 2;
        ((LinearLayout.LayoutParams)separator.getLayoutParams()).bottomMargin = 7;
      }

      if (hasAutoConnectOption) {
        contentLayout.addView(autoConnectBox);
        ((LinearLayout.LayoutParams)autoConnectBox.getLayoutParams()).topMargin = 5;
      }
      if (hasFilterOption) {
        contentLayout.addView(filterBox);
        ((LinearLayout.LayoutParams)filterBox.getLayoutParams()).topMargin = 5;
      }

      panel.wrapView(contentLayout);
      // Converts 320 dp to pixels, rounded: at densityDpi 480, this gives 480/160 × 320 + 0.5 =
      // 960.5, which truncates to 960.
      contentLayout.getLayoutParams().height = (int)(activity.getResources().getDisplayMetrics().densityDpi / 160.0F * 320.0F + 0.5);

      leScanner = bluetoothAdapter.getBluetoothLeScanner();
      scanCallback = new ScanResultCallback(this);
      
      panel.setPositiveButton("Scan", new DialogButtonListener(this, 1));
      // The negative button is chosen from titleText here, while refreshUi later chooses it from
      // subtitleText.
      String negText = titleText.equals("") ? "Done" : disconnectText;
      panel.setNegativeButton(negText, new DialogButtonListener(this, 2));
      panel.setOnCancelListener(new DialogCancelListener(this));
      panel.setOnShowListener(new DialogShowListener(this));
      panel.showDialog(false);
    }
  }

  /**
   * With delay > 0, " ..." is appended, progress is shown and a ConnectTimeout is posted after
   * delay milliseconds; refreshUi or stopScanning cancel it. With delay 0 the text is only shown.
   * This needs the views built by init.
   */
  public final void showMessage(int color, int delay, String message) {
    messageView.setTextColor(color);
    if (delay > 0)
      messageView.setText(message + "  ...");
    else
      messageView.setText(message);
    
    messageView.setVisibility(LinearLayout.VISIBLE);

    if (delay > 0) {
      setProgressVisible(true);
      handler.postDelayed(new ConnectTimeout(this, message), delay);
    }
  }

  final void setProgressVisible(boolean visible) {
    if (visible)
      progressView.setVisibility(LinearLayout.VISIBLE);
    else
      progressView.setVisibility(LinearLayout.GONE);
  }

  /**
   * Resets the message, device list and rows before each scan, so results from an earlier scan are
   * not mixed in.
   */
  final void startScan() {
    messageText = "";
    showMessage(0xFF555555, 0, scanningText);
    setProgressVisible(true);
    devices.clear(); 
    deviceList.removeAllViews();
    
    ArrayList filters = new ArrayList();
    // One builder is reused: each setServiceUuid replaces the UUID and build() makes a separate
    // filter. With "all", five filters are added, one per service, so a device advertising any of
    // them matches.
    ScanFilter.Builder builder = new ScanFilter.Builder();

    if (sensorFilter.equals("hrt") || sensorFilter.equals("all")) {
      builder.setServiceUuid(new ParcelUuid(UUID.fromString(heartRateServiceUuid)));
      filters.add(builder.build());
    }
    if (sensorFilter.equals("pwr") || sensorFilter.equals("all")) {
      builder.setServiceUuid(new ParcelUuid(UUID.fromString(cyclingPowerServiceUuid)));
      filters.add(builder.build());
    }
    if (sensorFilter.equals("cad") || sensorFilter.equals("all")) {
      builder.setServiceUuid(new ParcelUuid(UUID.fromString(cscServiceUuid)));
      filters.add(builder.build());
    }
    if (sensorFilter.equals("tmp") || sensorFilter.equals("all")) {
      builder.setServiceUuid(new ParcelUuid(UUID.fromString(environmentalServiceUuid)));
      filters.add(builder.build());
    }
    if (sensorFilter.equals("fit") || sensorFilter.equals("all")) {
      builder.setServiceUuid(new ParcelUuid(UUID.fromString(fitnessMachineServiceUuid)));
      filters.add(builder.build());
    }

    ScanSettings.Builder scanBuilder = new ScanSettings.Builder();
    scanBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
    ScanSettings settings = scanBuilder.build();
    
    // The filter checkbox is read once at scan start, so changing it during a scan takes effect
    // only on the next scan.
    filterEnabled = filterBox.isChecked();

    setProgressVisible(true);
    TextView okButton = panel.getOkButton();
    okButton.setText("Stop");
    okButton.setTextColor(0xFFAA0000);
    
    new StartScanTask(this, filters, settings).launch();
  }

  /**
   * Hooks implemented by subclasses; within this class only onError is called, from init when no
   * adapter exists.
   */
  public abstract void onDeviceSelected(String device);

  public abstract void onDeviceConnected(String device);

  public abstract void onDeviceUpdated(String device, String info);

  public abstract void onDeviceRemoved(String device);

  public abstract void onDeviceFound(String device, String info, boolean flag);

  public abstract void onError(String message);

  public abstract void onStatusChanged(String status);

}
