// Stand-in for the meter device (making it visible to the phone's discovery), see README.
package standin.meter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Discovery as the phone's adapter runs it: on an enabled adapter it broadcasts
 * ACTION_DISCOVERY_STARTED, an ACTION_FOUND for every switched-on stand-in meter (a device with
 * its Bluetooth name), then ACTION_DISCOVERY_FINISHED.
 */
@Implements(BluetoothAdapter.class)
public class MeterAdapterShadow extends ShadowBluetoothAdapter {

    @RealObject
    private BluetoothAdapter adapter;

    @Implementation
    @Override
    protected boolean startDiscovery() {
        if (!adapter.isEnabled()) {
            return false;
        }
        super.startDiscovery();
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (StandInMeter meter : StandInMeter.switchedOn()) {
            BluetoothDevice device = adapter.getRemoteDevice(meter.getAddress());
            ((ShadowBluetoothDevice) Shadow.extract(device)).setName(meter.getName());
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            found.putExtra(BluetoothDevice.EXTRA_NAME, meter.getName());
            context.sendBroadcast(found);
        }
        super.cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        return true;
    }
}
