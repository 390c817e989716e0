/*
 * Runs a Bluetooth device picker on an AlertDialog. show checks permissions, adapter, enabled
 * state and the GPS provider before it builds the dialog. The dialog's show listener wires up the
 * views, registers discoveryReceiver and starts discovery. The receiver fills a DeviceListAdapter
 * with named devices that pass the prefix filters, records new addresses in PairedMeters, and
 * switches the retry and cancel buttons as rounds start and end. A tap runs an AsyncTask that
 * stops discovery and starts BluetoothService for the device. It then polls the socket for the
 * description, may read a state byte, and either hands the result to the listener or disconnects.
 */
package app.bluetooth.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.bluetooth.adapter.DeviceListAdapter;

import app.bytes.ByteArrays;
import app.util.UiUtils;

import app.bluetooth.core.BluetoothHelper;
import app.command.BtCommands;
import app.command.Command;
import bluetooth.BluetoothDeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zalravik.base.bluetooth.BluetoothService;
import pl.zalravik.base.bluetooth.DeviceItem;
import pl.zalravik.db.PairedMeters;
import pl.zalravik.db.models.PairedMeter;
import pl.zalravik.micmobile.R;

/**
 * Scan dialog: asks for permissions, runs Bluetooth discovery and lists matching devices. On a tap
 * it connects and reads model, serial number and state, then hands the device to
 * OnDeviceSelectedListener. The constructor is private, so instances exist only through show.
 */
public class DeviceScanDialog extends BluetoothActivityHelper {
    private final static String TAG = DeviceScanDialog.class.getSimpleName();
    public static final String[] KNOWN_NAME_PREFIXES = new String[]{"MIC-5050", "MIC-10k1", "MIC-15k1", "MIC-10s1", "MIC-05s1", "MIC-5s1", "MIC-5010", "MIC-5005"};
    private final Activity activity;
    private DeviceListAdapter adapter;
    private AlertDialog dialog;
    private TextView statusText;
    private RecyclerView list;
    /**
     * Counts discovery rounds in a row that ended with an empty list. It goes back to 0 after a
     * round with devices, after a round that ends while connecting, and when it reaches 2.
     */
    private int discoveryRound;
    /**
     * A null or empty filter accepts every value. Otherwise matchesFilter needs a case-insensitive
     * prefix match.
     */
    private String[] addressFilter;
    private String[] nameFilter;
    private ProgressBar progressBar;
    private OnDeviceSelectedListener listener;
    private PairedMeters pairedMeters;
    /**
     * True from onPreExecute to onPostExecute of a tap task. A discovery-finished broadcast in
     * that window only resets the round and leaves the status text and retry button alone.
     */
    private boolean connecting;


    private DeviceListAdapter.DeviceSelectListener adapterListener = new DeviceListAdapter.DeviceSelectListener() {
        // A field of the single listener instance, so all taps share it. Each task sets it to
        // false before its read loop, and onPostExecute reads it to choose the error path.
        private boolean connected;

        // Reads the extended info or the plain name, decodes the bytes with the platform default
        // charset, trims, and splits on single spaces. For text "A B C" this sets model A, serial
        // B and firmware C. The passed object is changed in place and returned. On a failed read,
        // or with only one part, it returns null, though the model may already be set.
        private BluetoothDeviceInfo parseDeviceInfo(BluetoothDeviceInfo mDevice) {

            byte[] bytes = mDevice.hasExtendedInfo() ? readInfoBytes() : readNameBytes();
            if (bytes == null) {
                return null;

            } else {
                String descText = new String(bytes).trim();

                // For an 18-character trimmed text only characters 0 to 15 are kept, so the last
                // two are dropped before splitting.
                if (descText.length() == 18) {
                    descText = descText.substring(0, 16);
                }

                // split on an empty string yields one empty part, so parts[0] always exists. Two
                // spaces in a row yield an empty part.
                String[] parts = descText.split(" ");
                mDevice.setModel(parts[0]);
                if (parts.length < 2) {
                    return null;
                } else {
                    mDevice.setSerialNumber(parts[1]);
                    // The extended info ends with the firmware version.
                    if (parts.length > 2) {
                        mDevice.setFirmwareVersion(parts[2]);
                    }
                }
            }

            return mDevice;
        }

        // Returns 0 when the device has neither flag or when anything throws. Otherwise it returns
        // the first response byte read as unsigned, from 0 to 255.
        private int readDeviceState(BluetoothDeviceInfo mDevice) {
            Log.e(TAG, "getDeviceState: ");
            int deviceState = 0;
            if (mDevice.hasExtendedInfo() || mDevice.supportsDeviceState()) {
                try {
                    waitForConnection();
                    byte[] rawResponse = BtCommands.READ_DEVICE_STATE.execute(service.getSocket());
                    Log.e(TAG, "getDeviceState: rawResponse" + rawResponse);
                    deviceState = ByteArrays.readUint8(rawResponse, 0);
                    Log.e(TAG, "getDeviceState: try deviceState=" + deviceState);
                } catch (Exception e) {
                    Log.e(TAG, "getDeviceState: expcetion", e);
                    e.printStackTrace();
                }
            }
            return deviceState;
        }

        private byte[] readNameBytes() {
            return executeCommand(BtCommands.READ_DEVICE_NAME);
        }

        private byte[] readInfoBytes() {
            return executeCommand(BtCommands.READ_DEVICE_INFO);
        }

        // Any exception, including one from waitForConnection, becomes null. parseDeviceInfo then
        // returns null and the tap loop tries again.
        private byte[] executeCommand(Command command) {
            byte[] bytes;
            try {
                waitForConnection();
                bytes = command.execute(service.getSocket());

            } catch (Exception exception) {
                exception.printStackTrace();
                bytes = null;
            }

            return bytes;
        }

        // Returns at once if the socket is connected with an input stream, or if the service state
        // is 3. Otherwise it sleeps 300 ms. If the state is then 0 it returns. If not, it checks
        // the socket again and loops. There is no upper bound on the wait while the state stays
        // neither 0 nor 3 and the socket stays inactive.
        private void waitForConnection() throws IOException {
            boolean activeConnection = service.getSocket() != null && service.getSocket().isConnected() && service.getSocket().getInputStream() != null;

            while (true) {
                if (!activeConnection && service.getState() != 3) {
                    sleep(300L);
                    if (service.getState() != 0) {
                        activeConnection = service.getSocket() != null && service.getSocket().isConnected() && service.getSocket().getInputStream() != null;
                        continue;
                    }
                }

                return;
            }
        }

        // onPreExecute and onPostExecute run on the UI thread. doInBackground does the blocking
        // connect and reads.
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onDeviceClicked(final BluetoothDeviceInfo mDevice) {

            (new AsyncTask<Pair<DeviceItem, Integer>, Void, Pair<BluetoothDeviceInfo, Integer>>() {

                @Override
                protected Pair<BluetoothDeviceInfo, Integer> doInBackground(Pair<DeviceItem, Integer>... pairs) {
                    try {
                        BluetoothDeviceInfo mDevice = (BluetoothDeviceInfo) pairs[0].first;
                        int deviceState = 0;
                        // Cancels discovery, then polls every 100 ms until the adapter stops
                        // discovering, so the service starts only after discovery has ended.
                        stopDiscovery();

                        for (; BluetoothHelper.getAdapter().isDiscovering(); sleep(100L)) {
                        }

                        // The device travels to BluetoothService as the "btdevice" extra.
                        Intent startIntent = new Intent(activity, BluetoothService.class);
                        startIntent.putExtra("btdevice", mDevice);

                        activity.startService(startIntent);
                        connected = false;

                        // Makes up to six attempts, each after a 500 ms sleep, so the sleeps alone
                        // add up to 3 s plus each read's own waits. Every attempt passes the
                        // original device object. If all six fail, mDevice ends as null.
                        for (int j = 1; j <= 6; ++j) {
                            sleep(500L);

                            if ((mDevice = parseDeviceInfo((BluetoothDeviceInfo) pairs[0].first)) != null) {
                                connected = true;
                                break;
                            }
                        }

                        // The state is read only after a successful parse. readDeviceState repeats
                        // the same flag check.
                        if (connected && (mDevice.hasExtendedInfo() || mDevice.supportsDeviceState())) {
                            deviceState = readDeviceState((BluetoothDeviceInfo) pairs[0].first);
                        }

                        // deviceState stays 0 when it was not read.
                        return new Pair<>(mDevice, deviceState);
                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground: exception" + e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Pair<BluetoothDeviceInfo, Integer> pair) {
                    super.onPostExecute(pair);

                    // When all attempts fail, pair.first is null and connected is false, and
                    // either leads to the error path, as does the null pair of an exception.
                    if ((pair == null) || (pair.first == null) || (!connected)) {
                        // Error path: show a toast, disconnect while ignoring failures, pause,
                        // then close the picker.
                        UiUtils.showErrorToast(activity, R.string.toast_error_connection, Toast.LENGTH_LONG);

                        try {
                            service.disconnect();

                        } catch (Exception ignore) {
                        }

                        // This 500 ms pause runs on the UI thread, before the dialog closes.
                        sleep(500L);
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();

                        // A false return from the listener drops the new connection. A true return
                        // leaves it open for the caller.
                        if (!listener.onDeviceSelected(pair.first, pair.second)) {
                            service.disconnect();
                        }
                    }

                    // Cleared on both paths, after the dialog has been dismissed.
                    connecting = false;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    connecting = true;
                    // Repeats the status and progress updates 100 ms later and also hides the
                    // device list. The lines below apply the text and the progress bar at once.
                    progressBar.postDelayed(new Runnable() {
                        public void run() {
                            statusText.setText(activity.getString(R.string.dialog_content_connecting_to_device, mDevice.getName()));
                            progressBar.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }
                    }, 100L);

                    statusText.setText(activity.getString(R.string.dialog_content_connecting_to_device, mDevice.getName()));
                    progressBar.setVisibility(View.VISIBLE);
                }
            }).execute(new Pair(mDevice, 0));
        }
    };

    /**
     * Handles discovery start, discovery finish and found devices. It touches the dialog's views,
     * so it must be registered only after onShow has looked them up.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.d(TAG, "Discover started");
                DeviceScanDialog.this.progressBar.setVisibility(View.VISIBLE);
                DeviceScanDialog.this.statusText.setText(R.string.dialog_content_searching_for_devices);
                // The negative (cancel) button is visible only while discovery runs.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                Log.d(TAG, "Discover finish.");
                progressBar.setVisibility(View.GONE);

                // Example of the empty-round logic. The first empty round sets the round to 1 and
                // shows "no device found". A second one in a row reaches 2, shows the restart hint
                // and resets to 0, so a third empty round counts as 1 again.
                if (connecting) {
                    resetRound();
                } else {
                    if (adapter.getItemCount() == 0) {
                        incrementRound();

                        if (isRetryRound()) {
                            statusText.setText(R.string.dialog_content_restart_device);
                            resetRound();
                        } else {
                            statusText.setText(R.string.dialog_content_no_device_found);
                        }

                        // The positive (retry) button reappears only after an empty round. Its
                        // click restarts discovery.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    } else {
                        statusText.setText(R.string.dialog_content_choose_device);
                        resetRound();
                    }
                }

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String mDeviceDisplayName;
                // Devices with a null or empty name are skipped before any filter check.
                if ((mDeviceDisplayName = device.getName()) != null && !"".equals(mDeviceDisplayName)) {
                    String address = device.getAddress();

                    if (DeviceScanDialog.matchesFilter(address, addressFilter) && DeviceScanDialog.matchesFilter(mDeviceDisplayName, nameFilter)) {
                        BluetoothDeviceInfo mDevice = new BluetoothDeviceInfo(address, mDeviceDisplayName, device.getBondState() == BluetoothDevice.BOND_BONDED);
                        // containsDevice stops a device reported again from being added or
                        // recorded a second time.
                        if (!adapter.containsDevice(mDevice)) {
                            // pairedMeters is closed when the dialog closes. Broadcasts arriving
                            // after that still add the device to the list but skip the database.
                            if ((pairedMeters != null) && (!pairedMeters.isClosed())) {
                                // A new address is stored with its name. A known address brings
                                // its saved description into the list item.
                                if (!pairedMeters.exists(mDevice.getAddress())) {
                                    pairedMeters.add(new PairedMeter(mDevice.getAddress(), mDevice.getName()));
                                } else {
                                    mDevice.setDescription(pairedMeters.getDescription(mDevice.getAddress()));
                                }
                            }

                            adapter.addDevice(mDevice);
                        }
                    }
                }

                // Logs every found device, including ones that were filtered out.
                Log.d(TAG, "Found mDevice " + device.getAddress() + " " + device.getName());
            }
        }
    };

    /**
     * Builds the dialog and opens the database. View lookups, the adapter and the receiver
     * registration all wait for the show listener.
     */
    private AlertDialog createDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.dialog_bt_device_list, null);
        // Each close path runs the same three steps, and more than one handler can run for a
        // single close. Exceptions are swallowed because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is no longer registered. Every close path
        // ends in the dismiss listener, which alone closes the database.
        this.dialog = (new AlertDialog.Builder(getActivity())).setCancelable(true).setTitle(R.string.bluetooth).setView(layout).setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                onDialogClosed(dialog);
                try {
                    stopDiscovery();
                    DeviceScanDialog.this.onStop();
                    DeviceScanDialog.this.getActivity().unregisterReceiver(discoveryReceiver);
                } catch (Exception ignore) {
                }
            }
        }).setPositiveButton(R.string.dialog_button_retry, new DialogInterface.OnClickListener() {
            // Left empty. onShow replaces this button's click handler with a View.OnClickListener,
            // so retry restarts discovery without closing the dialog.
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            // The dialog also dismisses itself after this handler, so the dismiss listener runs
            // the same steps again. The catch absorbs the second unregister.
            public void onClick(DialogInterface dialog, int which) {
                try {
                    stopDiscovery();
                    DeviceScanDialog.this.onStop();
                    DeviceScanDialog.this.getActivity().unregisterReceiver(discoveryReceiver);
                } catch (Exception ignore) {
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                try {
                    stopDiscovery();
                    DeviceScanDialog.this.onStop();
                    DeviceScanDialog.this.getActivity().unregisterReceiver(discoveryReceiver);
                } catch (Exception ignored) {
                }
            }
        }).create();

        // One database handle per dialog. It is closed in onDialogClosed when the dialog is
        // dismissed.
        pairedMeters = new PairedMeters();


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                onStart();
                UiUtils.wrapDialog(dialog);
                progressBar = dialog.findViewById(R.id.deviceDiscoveringProgressBar);
                statusText = dialog.findViewById(R.id.deviceDiscoveringTextView);
                // Retry starts hidden and is shown only after an empty round. Cancel is hidden
                // below until discovery has started.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                        DeviceScanDialog.this.startDiscovery();
                    }
                });

                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);

                list = dialog.findViewById(R.id.list);
                final Context mContext = list.getContext();

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                list.addItemDecoration(new DividerItemDecoration(list.getContext(), mLayoutManager.getOrientation()));
                list.setLayoutManager(mLayoutManager);
                adapter = new DeviceListAdapter(adapterListener);
                list.setAdapter(adapter);
                // Registered before the first startDiscovery call so the start broadcast of this
                // round reaches the receiver.
                DeviceScanDialog.this.getActivity().registerReceiver(discoveryReceiver, BluetoothHelper.createDiscoveryFilter());
                DeviceScanDialog.this.startDiscovery();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // This removes the cancel listener given to the builder. Cancelling also dismisses, so the
        // dismiss listener still stops discovery, unregisters the receiver and closes the database.
        dialog.setOnCancelListener(null);
        UiUtils.wrapDialog(dialog);
        return dialog;

    }

    private int incrementRound() {
        return ++this.discoveryRound;
    }

    private void onDialogClosed(DialogInterface dialog) {
        pairedMeters.closeDb();
    }

    /**
     * Example: filter {"ab"} accepts "ABC" and "abd" but not "xab". value must be non-null when
     * the filter has entries.
     */
    private static boolean matchesFilter(String value, String[] filter) {
        if (filter != null && filter.length != 0) {
            for (String prefix : filter) {
                if (value.toUpperCase().startsWith(prefix.toUpperCase())) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    private void resetRound() {
        this.discoveryRound = 0;
    }

    /**
     * Asks for location permissions plus the Bluetooth permissions for the running SDK level. When
     * the check ends it tests, in this order, adapter presence, enabled state, GPS provider and
     * then granted permissions. So the denial toast shows only if the first three pass.
     */
    public static void show(final Activity activity, final OnDeviceSelectedListener listener, final String[] addressFilter, final String[] nameFilter) {
        ArrayList<String> permission = new ArrayList(Arrays.asList("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permission.addAll(Arrays.asList("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"));
        } else {
            permission.addAll(Arrays.asList("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"));
        }

        Dexter.withActivity(activity).withPermissions(permission).withListener(new MultiplePermissionsListener() {
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }

            public void onPermissionsChecked(MultiplePermissionsReport report) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(activity, R.string.bluetooth_error_not_supported, Toast.LENGTH_SHORT).show();
                } else if (!bluetoothAdapter.isEnabled()) {
                    Toast.makeText(activity, R.string.bluetooth_turn_on, Toast.LENGTH_SHORT).show();
                } else {
                    // A null LocationManager counts as location being off. Only the GPS provider
                    // is checked.
                    LocationManager lm = ContextCompat.getSystemService(activity.getApplicationContext(), LocationManager.class);
                    boolean gpsEnabled;

                    if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        gpsEnabled = true;
                    } else {
                        gpsEnabled = false;
                    }


                    if (!gpsEnabled) {
                        Toast.makeText(activity, R.string.turn_on_localization, Toast.LENGTH_LONG).show();
                    } else if (report.areAllPermissionsGranted()) {
                        DeviceScanDialog d = new DeviceScanDialog(activity);
                        d.setListener(listener);
                        d.setAddressFilter(addressFilter);
                        d.setNameFilter(nameFilter);
                        d.createDialog().show();
                    } else {
                        Toast.makeText(activity, R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }).check();
    }

    private void stopDiscovery() {
        Log.d(TAG, "Discover stopped.");
        BluetoothHelper.cancelDiscovery();
    }

    /**
     * Waits for an open socket to disconnect first. If Bluetooth is on, it cancels any running
     * discovery and starts a new one. If it is off, it calls enable() and polls every 100 ms until
     * STATE_ON, with no time limit. A failed enable() only logs. Calls from onShow and retry run
     * on the UI thread.
     */
    private void startDiscovery() {
        if (!BluetoothHelper.isBluetoothSupported()) {
            UiUtils.showErrorToast(this.getActivity(), R.string.toast_error_no_bluetooth, Toast.LENGTH_LONG);
        } else if (BluetoothHelper.isAirplaneModeOn(this.getActivity())) {
            UiUtils.showErrorToast(this.getActivity(), R.string.toast_error_flight_mode, Toast.LENGTH_LONG);
        } else {
            this.waitForDisconnect();

            if (BluetoothHelper.getAdapter().isEnabled()) {
                if (BluetoothHelper.getAdapter().isDiscovering()) {
                    BluetoothHelper.getAdapter().cancelDiscovery();
                }
                BluetoothHelper.startDiscovery();
            } else if (BluetoothHelper.getAdapter().enable()) {
                while (BluetoothHelper.getAdapter().getState() != BluetoothAdapter.STATE_ON) {
                    this.sleep(100L);
                }
                BluetoothHelper.startDiscovery();
            } else {
                Log.e(TAG, "BT enable ERROR");
            }
        }
    }

    /**
     * Polls every 500 ms, at most 10 times, so it waits about 5 s at most. It returns at once when
     * there is no service or socket.
     */
    private void waitForDisconnect() {
        if ((this.service != null) && (this.service.getSocket() != null)) {
            int i = 0;
            while (this.service.getSocket().isConnected() && i < 10) {
                this.sleep(500L);
                i++;
            }
        }
    }

    private void setAddressFilter(String... filter) {
        this.addressFilter = filter;
    }

    private void setNameFilter(String... filter) {
        this.nameFilter = filter;
    }

    private void setListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * True exactly when the second empty round in a row has just been counted.
     */
    private boolean isRetryRound() {
        return this.discoveryRound == 2;
    }

    /**
     * Private, so show is the only way to create instances.
     */
    private DeviceScanDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Return true to keep the new connection open. Return false and the dialog disconnects the
     * service.
     */
    public interface OnDeviceSelectedListener {
        boolean onDeviceSelected(BluetoothDeviceInfo device, int deviceState);
    }
}
