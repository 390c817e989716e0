package app.bluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bluetooth.BluetoothDeviceInfo;
import pl.zalravik.base.bluetooth.BluetoothService;
import pl.zalravik.base.bluetooth.BluetoothServiceHost;
import pl.zalravik.db.PairedMeters;
import pl.zalravik.micmobile.R;
import standin.meter.StandInMeter;

/** Scan, connect, identify and record meters through the real dialog and service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanDialogTest {

    private BluetoothServiceHost host;
    private AppCompatActivity activity;
    /**
     * Each selection callback appends {device, state}; the tests read entry 0.
     */
    private final List<Object[]> selected = new ArrayList<>();

    @Before
    public void setUp() {
        host = new BluetoothServiceHost();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private RecyclerView scan() throws InterruptedException {
        // The listener records each selection and returns the result of add, which is true.
        DeviceScanDialog.show(activity, (device, state) -> selected.add(new Object[]{device, state}),
                null, DeviceScanDialog.KNOWN_NAME_PREFIXES);
        return list(host);
    }

    /** The list of the scan dialog just opened, once discovery has filled it. */
    public static RecyclerView list(BluetoothServiceHost host) throws InterruptedException {
        // pump runs the pending work so the dialog exists. The await then waits, with a bound of
        // 2000, for the first row. Its result is not checked here, so an empty list only fails in
        // the caller's assertions.
        host.pump();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        host.await(() -> list.getChildCount() > 0, 2000);
        return list;
    }

    /** Taps the meter named name in the scan list and waits until the dialog has closed. */
    public static void tap(BluetoothServiceHost host, RecyclerView list, String name) throws InterruptedException {
        // The dialog is captured before any click, so the wait below watches this dialog even if a
        // later one becomes the latest.
        Dialog scan = ShadowDialog.getLatestDialog();
        // Every row whose name text equals name is clicked. If none matches, the dialog stays open
        // and the assertion below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.bt_device_name)).getText().toString())) {
                row.performClick();
            }
        }
        assertTrue(host.await(() -> !scan.isShowing(), 15000));
    }

    private BluetoothDeviceInfo tap(RecyclerView list, String name) throws InterruptedException {
        tap(host, list, name);
        // This is null when the dialog closed without a selection, as it does for a meter that
        // gives no serial.
        return selected.isEmpty() ? null : (BluetoothDeviceInfo) selected.get(0)[0];
    }

    @Test
    public void listsKnownMetersConnectsIdentifiesAndStoresThem() throws Exception {
        // The first meter is kept in bank so its received commands can be checked; its state 16 is
        // expected back as the second element of the selection.
        StandInMeter bank = new StandInMeter("00:80:25:00:00:01", "MIC-15k1").identity("MIC-15k1", "A12345", "1.07").state(16).switchOn();
        new StandInMeter("00:80:25:00:00:02", "MIC-10k1").identity("MIC-10k1", "B777", "2.01").state(2).switchOn();
        // This meter is expected to be left out: the list holds two items, and its address is not
        // recorded as paired.
        new StandInMeter("00:80:25:00:00:03", "HC-05 headset").switchOn();

        RecyclerView list = scan();
        assertEquals(2, list.getAdapter().getItemCount());
        // Both listed meters are already recorded before any tap, just from discovery.
        PairedMeters paired = new PairedMeters();
        assertTrue(paired.exists("00:80:25:00:00:01") && paired.exists("00:80:25:00:00:02"));
        assertFalse(paired.exists("00:80:25:00:00:03"));
        paired.closeDb();

        BluetoothDeviceInfo device = tap(list, "MIC-15k1");
        assertEquals("MIC-15k1", device.getModel());
        assertEquals("1.07", device.getFirmwareVersion());
        assertEquals(16, selected.get(0)[1]);
        // Identifying this meter sends exactly these two commands, in this order.
        assertEquals(Arrays.asList("READ_DEVICE_INFO", "READ_DEVICE_STATE"), bank.received());
        assertTrue(host.service.isConnected());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void olderMeterIsIdentifiedByNameWithoutState() throws Exception {
        // With an empty firmware version, the selection reports state 0 although the meter was set
        // to 5, and only READ_DEVICE_NAME is sent.
        StandInMeter meter = new StandInMeter("00:80:25:00:00:04", "MIC-10s1").identity("MIC-10s1", "C42", "").state(5).switchOn();
        BluetoothDeviceInfo device = tap(scan(), "MIC-10s1");
        assertEquals("MIC-10s1", device.getModel());
        assertEquals(0, selected.get(0)[1]);
        assertEquals(Arrays.asList("READ_DEVICE_NAME"), meter.received());
    }

    @Test
    public void meterThatGivesNoSerialIsDropped() throws Exception {
        StandInMeter meter = new StandInMeter("00:80:25:00:00:05", "MIC-5050").identity("MIC-5050", "", "").switchOn();
        assertNull(tap(scan(), "MIC-5050"));
        // The meter receives six commands before it is dropped, and the service ends disconnected.
        assertEquals(6, meter.received().size());
        assertFalse(host.service.isConnected());
    }

    @Test
    public void bluetoothOffOrLocationOffShowOnlyAToast() {
        Application app = RuntimeEnvironment.getApplication();
        // With the adapter off, only the turn-on toast appears. The second half turns Bluetooth on
        // and GPS off to reach the location check.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DeviceScanDialog.show(activity, (d, s) -> true, null, DeviceScanDialog.KNOWN_NAME_PREFIXES);
        host.pump();
        assertEquals(app.getString(R.string.bluetooth_turn_on), ShadowToast.getTextOfLatestToast());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DeviceScanDialog.show(activity, (d, s) -> true, null, DeviceScanDialog.KNOWN_NAME_PREFIXES);
        host.pump();
        assertEquals(app.getString(R.string.turn_on_localization), ShadowToast.getTextOfLatestToast());
        // No dialog was shown in either case, only the toasts.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
