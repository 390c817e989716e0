/*
 * Static wrappers around the default Bluetooth adapter. They cover the support and airplane-mode
 * checks, starting and cancelling discovery, and the intent filter for the discovery broadcasts.
 */
package app.bluetooth.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.provider.Settings;

/**
 * Static access to the default Bluetooth adapter for the scan dialog.
 */
public final class BluetoothHelper {

    private BluetoothHelper() {
    }

    public static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static boolean isBluetoothSupported() {
        return getAdapter() != null;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Reads the global setting with 0 as the fallback, so a missing value counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static void startDiscovery() {
        // Precondition: isBluetoothSupported is true, because this call does not check the adapter
        // for null.
        getAdapter().startDiscovery();
    }

    public static void cancelDiscovery() {
        if (getAdapter() != null) {
            getAdapter().cancelDiscovery();
        }
    }

    /**
     * Matches found devices plus the start and end of discovery, so one receiver can follow the
     * whole scan.
     */
    public static IntentFilter createDiscoveryFilter() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        return filter;
    }
}
