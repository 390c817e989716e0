package pl.zalravik.base.bluetooth;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.meter.StandInMeter;

/**
 * Test host for the Bluetooth jobs: a phone with Bluetooth and location on and the app's
 * permissions granted, and the one BluetoothService that binding and startService reach (Robolectric
 * creates no service by itself). pump() runs due main-thread work and hands started-service
 * intents to the service.
 */
public final class BluetoothServiceHost {

    public final BluetoothService service;
    private final Application app = RuntimeEnvironment.getApplication();

    public BluetoothServiceHost() {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothService.state = 0;
        service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.onBind(new Intent(app, BluetoothService.class)));
    }

    public void pump() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric lists the intents of bindService here too; those carry no extras.
            if (started.getExtras() != null && BluetoothService.class.getName().equals(started.getComponent().getClassName())) {
                service.onStartCommand(started, 0, 1);
            }
        }
    }

    /** Pumps until the condition holds or timeoutMs of real time pass; returns the condition. */
    public boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump();
            Thread.sleep(20);
        }
        return true;
    }

    /** Ends the test's link and switches every stand-in meter off. */
    public void close() {
        service.disconnect();
        StandInMeter.switchAllOff();
    }
}
