/*
 * Checks the firmware gate: models that have a minimum version pass only at or above it, and other
 * models pass whatever they report. The meter helper builds a device info whose model and firmware
 * string are set as a connected meter reports them.
 */
package app.bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bluetooth.BluetoothDeviceInfo;

/** The firmware gate of the routing: the minimum per model, the version as the meter reports it. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareVersionCheckTest {

    private static BluetoothDeviceInfo meter(String model, String firmware) {
        BluetoothDeviceInfo device = new BluetoothDeviceInfo("00:80:25:00:00:01", model, false);
        device.setModel(model);
        device.setFirmwareVersion(firmware);
        return device;
    }

    @Test
    public void modelsWithAMinimumNeedThatVersion() {
        assertFalse(FirmwareVersionCheck.isFwVersionSufficient(meter("MIC-15k1", "1.05")));
        assertTrue(FirmwareVersionCheck.isFwVersionSufficient(meter("MIC-15k1", "1.06")));
        // A version reported with a leading "v" is still compared, and here it falls short.
        assertFalse(FirmwareVersionCheck.isFwVersionSufficient(meter("MIC-5010", "v1.31")));
        assertTrue(FirmwareVersionCheck.isFwVersionSufficient(meter("MIC-5005", "1.40")));
        // getVersion returns the reported string unchanged.
        assertEquals("1.05", FirmwareVersionCheck.getVersion(meter("MIC-15k1", "1.05")));
        assertEquals("1.06", FirmwareVersionCheck.getMinFwVersion(meter("MIC-15k1", "1.05")));
    }

    @Test
    public void otherModelsPassWhateverTheyReport() {
        // An empty string and a null version both pass for models without a minimum.
        assertTrue(FirmwareVersionCheck.isFwVersionSufficient(meter("MIC-10k1", "")));
        assertTrue(FirmwareVersionCheck.isFwVersionSufficient(meter("MIC-10s1", null)));
    }
}
