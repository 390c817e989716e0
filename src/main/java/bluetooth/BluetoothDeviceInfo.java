package bluetooth;

import java.util.Arrays;
import java.util.List;

import pl.zalravik.base.bluetooth.DeviceItem;

/**
 * A meter found by the scan: Bluetooth address and name, then model, serial number and firmware
 * version as the meter reports them. Sent as an Intent extra and Bundle argument, hence
 * Serializable. Equal by address.
 */
public class BluetoothDeviceInfo implements DeviceItem {

    private static final long serialVersionUID = 1L;

    /** Models with a memory of banks (linear measurements). */
    private static final List<String> BANK_MODELS = Arrays.asList("MIC-15k1", "MIC-5010", "MIC-5005");
    /** Models that start and stream a measurement remotely. */
    private static final List<String> REMOTE_MODELS = Arrays.asList("MIC-15k1", "MIC-5050", "MIC-10k1");
    /** Models whose bank records carry the streamed samples. */
    private static final List<String> STREAMING_MODELS = Arrays.asList("MIC-15k1");

    private final String address;
    private final String name;
    private final boolean bonded;
    private String model;
    private String serialNumber;
    private String firmwareVersion;
    private String description;
    private boolean remoteStart;

    public BluetoothDeviceInfo(String address, String name, boolean bonded) {
        this.address = address;
        this.name = name;
        this.bonded = bonded;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** The model once reported, before that the Bluetooth name (which starts with the model). */
    private boolean isOneOf(List<String> models) {
        String known = model != null ? model : name;
        if (known == null) {
            return false;
        }
        for (String m : models) {
            if (known.toUpperCase().startsWith(m.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /** The newer meters answer READ_DEVICE_INFO (with the firmware version), the others only READ_DEVICE_NAME. */
    public boolean hasExtendedInfo() {
        return hasBanks() || isRemoteCapable();
    }

    public boolean supportsDeviceState() {
        return hasBanks() || isRemoteCapable();
    }

    public boolean hasBanks() {
        return isOneOf(BANK_MODELS);
    }

    public boolean isRemoteCapable() {
        return isOneOf(REMOTE_MODELS);
    }

    /** Marks the device as taken over for a remote start. */
    public void prepareRemoteStart() {
        remoteStart = true;
    }

    public boolean hasStreamingData() {
        return isOneOf(STREAMING_MODELS);
    }

    public boolean includesRawData() {
        return hasStreamingData();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BluetoothDeviceInfo && address != null && address.equals(((BluetoothDeviceInfo) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
