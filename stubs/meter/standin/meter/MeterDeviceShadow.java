// Stand-in for the meter device (the phone's view of it as a BluetoothDevice), see README.
package standin.meter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * RFCOMM sockets to a switched-on stand-in meter lead to it: through the SPP service record or
 * channel 1. Other devices keep Robolectric's behaviour.
 */
@Implements(BluetoothDevice.class)
public class MeterDeviceShadow extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        StandInMeter meter = StandInMeter.find(device.getAddress());
        if (meter == null) {
            return super.createRfcommSocketToServiceRecord(uuid);
        }
        return MeterSocketShadow.create(meter, StandInMeter.SPP.equals(uuid));
    }

    @Implementation
    public BluetoothSocket createRfcommSocket(int channel) throws IOException {
        StandInMeter meter = StandInMeter.find(device.getAddress());
        if (meter == null) {
            throw new IOException("no RFCOMM service on channel " + channel);
        }
        return MeterSocketShadow.create(meter, channel == 1);
    }
}
