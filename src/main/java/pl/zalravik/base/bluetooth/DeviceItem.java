package pl.zalravik.base.bluetooth;

import java.io.Serializable;

/**
 * A device shown in the scan list; BluetoothDeviceInfo is the one kind there is.
 */
public interface DeviceItem extends Serializable {
}
