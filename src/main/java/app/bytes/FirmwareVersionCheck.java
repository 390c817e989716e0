/*
 * Compares a device's firmware version, parsed as a float, against a per-model minimum. Models
 * without a table entry get NaN, which isFwVersionSufficient treats as no requirement. A version
 * string that is empty after stripping, or that has two dots such as "1.2.3", makes
 * Float.parseFloat throw NumberFormatException.
 */
package app.bytes;

import android.util.Log;

import bluetooth.BluetoothDeviceInfo;

public class FirmwareVersionCheck {

    /**
     * Compares as floats, so "v1.32b" strips to 1.32, which meets a 1.32 minimum.
     */
    private static boolean meetsVersion(BluetoothDeviceInfo device, float version){
        float fwVersion = getFwVersionNumber(device);
        return fwVersion >= version;
    }


    public static String getVersion(BluetoothDeviceInfo device){
        return String.valueOf( getFwVersionNumber(device) );
    }

    private static float getFwVersionNumber(BluetoothDeviceInfo device){
        return parseVersion(device.getFirmwareVersion());
    }

    // keeps only digits and dots before parsing
    private static float parseVersion(String version){
        return Float.parseFloat(version.replaceAll("[^0-9.]", ""));
    }

    public static String getMinFwVersion(BluetoothDeviceInfo device){
        Log.e("firmwareVersionCheck", "getMinFwVersion:getMinFwVersionNumber(device) "+ getMinFwVersionNumber(device)  );
        return String.valueOf( getMinFwVersionNumber(device) );
    }


    private static float getMinFwVersionNumber(BluetoothDeviceInfo device){
        // A switch on a null model string throws NullPointerException.
        switch(device.getModel()){

            case "MIC-15k1":
                return 1.06f;
            case "MIC-5005":
                return 1.32f;
            case "MIC-5010":
                return 1.32f;
        }
        // NaN is the marker for "no minimum known" and is checked with Float.isNaN, because NaN
        // compares false with everything.
        return Float.NaN;
    }


    public static boolean isFwVersionSufficient(BluetoothDeviceInfo device){
        float minFwVersion = getMinFwVersionNumber(device);
        Log.e("firmwareVersionCheck", "isFwVersionSufficient:minFwVersion "+ minFwVersion );

        if(Float.isNaN(minFwVersion) )
            return true;


        Log.e("firmwareVersionCheck", "isFwVersionSufficient: checkFw(device, minFwVersion)" + meetsVersion(device, minFwVersion) );
        // The version is parsed again here; the log call above already parsed it once.
        return meetsVersion(device, minFwVersion);
    }


}
