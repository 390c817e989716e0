/*
 * Drives the main screen under Robolectric against simulated meters. Each download starts by
 * clicking the download view and tapping a meter in the scan dialog, and the tests then assert on
 * toasts, started activities and the packages stored in Realm. A meter is built from a MeterMemory
 * that holds customer trees or record banks, and is switched on at an address. The shared host
 * supplies the Bluetooth service and the waits and pumps the tests use. Static helpers turn picker
 * rows, bank records and stored objects into plain lists for comparison. Several tests hold a
 * meter request on a latch so that a back press or stop lands mid-transfer.
 */
package app.measure;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import app.bluetooth.ui.BtLinearMeasurementsDownloadDialog;
import app.bluetooth.ui.BtTreeMeasurementsDownloadDialog;
import app.bluetooth.ui.DeviceScanDialogTest;
import app.bluetooth.ui.CustomerPickerDialogFragment;
import app.command.BtCommands;
import app.data.SummaryData;
import app.util.DemoModeUtils;
import bluetooth.BluetoothDeviceInfo;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;
import pl.zalravik.base.bluetooth.BluetoothService;
import pl.zalravik.base.bluetooth.BluetoothServiceHost;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.activities.MainActivity;
import pl.zalravik.micmobile.activities.MeasRemoteStartActivity;
import pl.zalravik.micmobile.activities.PackageListActivity;
import standin.meter.MeterMemory;
import standin.meter.MeterMemory.Measurement;
import standin.meter.MeterMemory.Node;
import standin.meter.StandInMeter;

/** Device routing, the bank, customer and tree downloads and the demo's removal, started from the main panel's "download" as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * A new host is made before each test and closed after it; the scan, the waits and the service
     * all go through it.
     */
    private BluetoothServiceHost host;
    private MainActivity activity;

    @Before
    public void setUp() {
        host = new BluetoothServiceHost();
        // setupActivity takes the activity through create, start and resume, so the download view
        // can be clicked as soon as a test begins.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Taps "download", then the meter named name in the scan list. */
    private void download(String name) throws InterruptedException {
        // The click opens the scan dialog; the host's helpers find its list and tap the row with
        // the matching name.
        activity.findViewById(R.id.download).performClick();
        DeviceScanDialogTest.tap(host, DeviceScanDialogTest.list(host), name);
    }

    private List<String> pick(String... names) throws InterruptedException {
        return pick(host, activity, names);
    }

    /** Waits for the picker, returns the names it lists, ticks the rows named in pick and confirms. */
    public static List<String> pick(BluetoothServiceHost host, AppCompatActivity activity, String... pick) throws InterruptedException {
        // The picker is looked up by tag on every call, because it appears some time after the
        // meter is chosen.
        Supplier<CustomerPickerDialogFragment> picker = () -> (CustomerPickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("BTCustomerPickerDialogFragment");
        // Waits up to 10 s for the dialog to show and its list to lay out at least one row; if
        // that never happens, the test fails here.
        assertTrue(host.await(() -> picker.get() != null && picker.get().getDialog() != null && picker.get().getDialog().isShowing()
                && ((RecyclerView) picker.get().getDialog().findViewById(R.id.clients_recycler)).getChildCount() > 0, 10_000));
        RecyclerView list = picker.get().getDialog().findViewById(R.id.clients_recycler);
        List<String> names = new ArrayList<>();
        // Only rows the RecyclerView has laid out as child views are read and can be ticked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.item_customer_name)).getText().toString();
            names.add(name);
            // Names must match exactly. A requested name that matches no row ticks nothing and
            // raises no failure. Confirming then downloads whatever was ticked.
            if (Arrays.asList(pick).contains(name)) row.findViewById(R.id.item_marker).performClick();
        }
        ((AlertDialog) picker.get().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns every row seen, whether ticked or not.
        return names;
    }

    /** A finished bank record of samples samples at un volts whose resistance is riso. */
    public static MeterMemory.Record record(int flags, int resultFlags, int un, float riso, int samples) {
        MeterMemory.Record r = new MeterMemory.Record();
        r.flags = flags;
        r.resultFlags = resultFlags;
        r.un = un;
        // time holds the sample count, and totalTimeMs allows one second per sample, matching
        // samplingTimeMs.
        r.time = samples;
        r.riso = riso;
        r.uiso = un;
        // Current by Ohm's law: record(0x001, 0, 500, 1e9f, 3) gives 500 / 1e9 = 5e-7.
        r.iiso = un / riso;
        r.dateSeconds = 1_700_000_000L;
        r.samplingTimeMs = 1000;
        r.totalTimeMs = 1000L * samples;
        // Sample i keeps the voltage and divides the current by i + 1, so the three samples above
        // carry 5e-7, 2.5e-7 and about 1.67e-7.
        for (int i = 0; i < samples; i++) r.sample(un, un / (riso * (i + 1)), 0f, 0f);
        return r;
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the next intent off Robolectric's queue, so each call sees
        // a new start. The one-slot array carries the intent out of the lambda.
        assertTrue(host.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10_000));
        return started[0];
    }

    private static List<String> packages() {
        Realm realm = Realm.getDefaultInstance();
        List<String> names = new ArrayList<>();
        // Sorting by name gives a fixed order. A package named pkg_user prints as user, and a demo
        // package gets a trailing " demo".
        for (MeterPackage p : realm.where(MeterPackage.class).sort("name", Sort.ASCENDING).findAll()) {
            names.add(p.realmGet$name().replaceFirst("^pkg_", "") + (p.realmGet$isItDemoPackage() ? " demo" : ""));
        }
        // Closes this method's own Realm instance once the names are copied into plain strings.
        realm.close();
        return names;
    }

    @Test
    public void routesOldFirmwareToTheToastAMeasuringMeterToRemoteStartAndATreeMeterToItsDownload() throws Exception {
        // Three meters are on together, and each download below taps one of them by name.
        new StandInMeter("00:80:25:00:00:01", "MIC-5010 old").identity("MIC-5010", "D1", "1.20").state(16).switchOn();
        new StandInMeter("00:80:25:00:00:02", "MIC-15k1 busy").identity("MIC-15k1", "A1", "1.07").state(2).switchOn();
        long t = 1_650_000_000L;
        // The first customer has an object with a sub-object, so the stored tree reaches five
        // levels.
        new MeterMemory().customers(
                Node.customer("Acme", "Gdynia", "81-001", "Portowa 1", "J. Nowak").add(
                        Node.object("Hall").measure(new Measurement("riso 2w", t, 6, 5e9f, 2),
                                        new Measurement("dd 3w", t + 60, 0, 4e9f, 4))
                                .add(Node.subObject("Panel").measure(new Measurement("sv 5w", t + 120, 2, 3e9f, 5, 6, 7))),
                        Node.object("Yard").measure(new Measurement("burn 4w", t + 180, 1, 2e9f, 10),
                                new Measurement("rcont", t + 240, 6, 0.5f, 3))),
                Node.customer("Bolt", "Hel", "84-150", "Morska 2", "").add(
                        Node.object("Shed").measure(new Measurement("riso 5c", t + 300, 5, 1e9f, 2))))
                .installOn(new StandInMeter("00:80:25:00:00:03", "MIC-10k1 tree").identity("MIC-10k1", "B1", "2.01").state(16).switchOn());

        download("MIC-5010 old");
        // The old-firmware meter ends in this toast; its format arguments show the reported 1.20
        // as 1.2.
        assertEquals(String.format(activity.getString(R.string.error_fw_version), "1.2", "1.32"), ShadowToast.getTextOfLatestToast());
        // No link is left open after the refusal.
        assertTrue(!host.service.isConnected());

        download("MIC-15k1 busy");
        // The meter with state 2 is sent to the remote-start screen instead of a download, with
        // its identity and that state as extras.
        Intent remote = awaitStarted();
        assertEquals(MeasRemoteStartActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("MIC-15k1", ((BluetoothDeviceInfo) remote.getSerializableExtra("DeviceInfo")).getModel());
        assertEquals(2, remote.getIntExtra("StateInfo", -1));
        host.service.disconnect(); // as the remote-start screen (not run here) does when it ends

        download("MIC-10k1 tree");
        // Both customers are offered, and only the first is ticked.
        assertEquals(Arrays.asList("Acme", "Bolt"), pick("Acme"));
        assertEquals(PackageListActivity.class.getName(), awaitStarted().getComponent().getClassName());
        Realm realm = Realm.getDefaultInstance();
        // Exactly one package is stored, and it holds only the ticked customer.
        assertEquals(1, realm.where(MeterPackage.class).count());
        MeterPackage pkg = realm.where(MeterPackage.class).findFirst();
        assertEquals(1, pkg.realmGet$clients().size());
        StructureObject acme = pkg.realmGet$clients().first();
        assertEquals("Acme", acme.realmGet$description());
        // The customer's address is stored as a JSON string with City and Address keys.
        JSONObject address = new JSONObject(acme.realmGet$clientAddress());
        assertEquals("Gdynia", address.getString("City"));
        assertEquals("Portowa 1", address.getString("Address"));
        List<String> tree = new ArrayList<>();
        describe(acme, "", tree);
        realm.close();
        // The tree is walked depth first, with sub-objects before an object's own measurements, so
        // Panel precedes Hall's two measurements. The sv measurement is a type 4 node with three
        // type 5 children, and the rcont one carries a 720 value instead of 192.
        assertEquals(Arrays.asList("1 Acme",
                " 2 Hall", "  3 Panel", "   4 sv 5w type 4 at 1650000120", "    5 sv 5w type 1 at 1650000120 192=2",
                "    5 sv 5w type 1 at 1650000120 192=2", "    5 sv 5w type 1 at 1650000120 192=2",
                "  4 riso 2w type 1 at 1650000000 192=6", "  4 dd 3w type 3 at 1650000060 192=0",
                " 2 Yard", "  4 burn 4w type 5 at 1650000180 192=1", "  4 rcont type 2 at 1650000240 720=0.5"), tree);
    }

    private static void describe(StructureObject o, String indent, List<String> out) {
        // Each line is the indent, then the node type and description; each level down adds one
        // leading space.
        String line = indent + o.realmGet$type() + " " + o.realmGet$description();
        // Nodes of type 4 and up also print the measure type, the date in epoch seconds and any
        // 192 or 720 values, e.g. "  4 riso 2w type 1 at 1650000000 192=6".
        if (o.realmGet$type() >= 4) {
            line += " type " + o.realmGet$measureType() + " at " + o.realmGet$measureDate().getTime() / 1000;
            for (MeasurementValue v : o.realmGet$measuresValues()) {
                if (v.realmGet$type() == 192) line += " 192=" + v.realmGet$longValue();
                // Cast to float so the text matches the float the fixture supplied, e.g. 0.5.
                if (v.realmGet$type() == 720) line += " 720=" + (float) v.realmGet$floatValue();
            }
        }
        out.add(line);
        for (StructureObject child : o.realmGet$subObjects()) describe(child, indent + " ", out);
    }

    @Test
    public void bankDownloadStoresItsPackagesAndRemovesOnlyTheDemo() throws Exception {
        // A user package is stored before the download, and it must survive the demo's removal.
        v3.PackageFixtures.store(v3.PackageFixtures.linear("user", "MIC-5010", 1000L, 1e9f));
        boolean[] demo = new boolean[1];
        // The callback records whether the demo package was set up, and the test needs that to be
        // true.
        DemoModeUtils.setupDemoPackage(activity, Realm.getDefaultInstance(), ok -> demo[0] = ok);
        assertTrue(demo[0]);
        // In name order the demo package comes first, marked demo.
        assertEquals(Arrays.asList("DEMO MIC-10k1 demo", "user"), packages());

        // Two banks with five records between them; record() builds each one from its flags,
        // result flags, voltage, resistance and sample count.
        StandInMeter meter = new MeterMemory()
                .bank(new MeterMemory.Bank(7)
                        .record(1, record(0x001, 0, 500, 1e9f, 3))           // RISO 500 V
                        .record(2, record(0x002, 0, 1000, 2e9f, 2)))         // DD
                .bank(new MeterMemory.Bank(9)
                        .record(90, record(0x101, 0x0800, 2500, 6e9f, 2))    // surface session (6711 = 4)
                        .record(91, record(0x301, 0, 2500, 3e9f, 2))         // volume session (6711 = 3)
                        .record(97, record(0x001, 0, 5000, 4e9f, 4)))        // RISO 5 kV
                .installOn(new StandInMeter("00:80:25:00:00:04", "MIC-15k1 bank").identity("MIC-15k1", "A2", "1.07").state(16).switchOn());
        download("MIC-15k1 bank");
        // The picker shows two entries, Bank 1 and Bank 2, and both are ticked.
        assertEquals(Arrays.asList("Bank 1", "Bank 2"), pick("Bank 1", "Bank 2"));
        assertEquals(PackageListActivity.class.getName(), awaitStarted().getComponent().getClassName());
        List<String> stored = packages();
        // Four meter packages plus the user package are stored, and the demo package is gone.
        assertEquals(5, stored.size());
        // Name order puts DD ahead of the RISO names; the message prints the list if the check
        // fails.
        assertTrue(stored.toString(), stored.get(0).endsWith("_DD") && stored.get(1).endsWith("_RISO500V")
                && stored.get(2).endsWith("_RISO5kV") && stored.get(3).endsWith("_RISO_SURF_2k5V") && stored.get(4).equals("user"));

        Realm realm = Realm.getDefaultInstance();
        List<String> rows = new ArrayList<>();
        for (MeterPackage p : realm.where(MeterPackage.class).sort("name", Sort.ASCENDING).findAll()) {
            StructureObject client = p.realmGet$clients().first();
            RealmList<MeasurementCurrentResult> samples = client.realmGet$measuresValuesMic15k1();
            // The regex drops everything before the last _RISO or _DD, and user stays as it is.
            // Record 1 (500 V, 1e9, 3 samples) becomes measure type 2, 3 samples, first uiso 500.0
            // and riso 1.0E9.
            rows.add(p.realmGet$name().replaceFirst("^.*_(RISO|DD)", "$1") + " " + p.realmGet$meterName() + " "
                    + client.realmGet$measureType() + " " + samples.size() + " " + samples.first().realmGet$uiso()
                    + (client.realmGet$measureType() < 129 ? " " + samples.first().realmGet$riso() : ""));
        }
        realm.close();
        // Measure types of 129 and up, like the surface package's 132, print no riso; the user
        // package has a single sample.
        assertEquals(Arrays.asList("DD MIC-15k1 bank 8 2 1000.0 2.0E9", "RISO500V MIC-15k1 bank 2 3 500.0 1.0E9",
                "RISO5kV MIC-15k1 bank 5 4 5000.0 4.0E9", "RISO_SURF_2k5V MIC-15k1 bank 132 4 2500.0",
                "user MIC-5010 2 1 500.0 1.0E9"), rows);

        // A further download with the meter gone: the real MainFragment, still holding the routed
        // meter, opens the measurements dialog, which reports the failure as a toast. (The finished
        // download has already released the link, so this fails with the meter on as well.)
        meter.switchOff();
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Counting toasts first lets the wait below detect a new toast rather than an earlier one.
        int toasts = ShadowToast.shownToastCount();
        // Calls the fragment's picker callback directly with one client of id 1 and package name
        // "again", skipping the scan and the picker.
        main.onSelectionConfirmed(Arrays.asList(new CustomerPickerDialogFragment.Client(1, "Bank 1")), "again");
        assertTrue(host.await(() -> ShadowToast.shownToastCount() > toasts, 10_000));
        assertEquals(activity.getString(R.string.toast_data_donloading_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A one-record bank meter for the back and stop tests.
     */
    private static StandInMeter bankMeter() {
        return new MeterMemory().bank(new MeterMemory.Bank(7).record(1, record(0x001, 0, 500, 1e9f, 3)))
                .installOn(new StandInMeter("00:80:25:00:00:05", "MIC-15k1 bank").identity("MIC-15k1", "A2", "1.07").state(16).switchOn());
    }

    /**
     * A one-customer tree meter holding a single measurement.
     */
    private static StandInMeter treeMeter() {
        return new MeterMemory().customers(Node.customer("Acme", "Gdynia", "81-001", "Portowa 1", "J. Nowak")
                        .add(Node.object("Hall").measure(new Measurement("riso 2w", 1_650_000_000L, 6, 5e9f, 2))))
                .installOn(new StandInMeter("00:80:25:00:00:06", "MIC-10k1 tree").identity("MIC-10k1", "B1", "2.01").state(16).switchOn());
    }

    /**
     * Presses back on the download dialog tagged tag once the meter holds a request of its transfer
     * unanswered, then switches the meter off, so the transfer fails before the main thread gets to
     * the back press; returns whether a toast (the failure toast) follows.
     */
    private boolean toastAfterBack(StandInMeter meter, CountDownLatch held, String tag, Class<?> dialogType) throws InterruptedException {
        // The latch reaches zero once the meter has received the held request, so the transfer is
        // mid-way.
        assertTrue(host.await(() -> held.getCount() == 0, 10_000));
        // Finds the transfer thread as the one whose class is declared inside the dialog class;
        // get() fails the test if no such thread exists.
        Thread transfer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getEnclosingClass() == dialogType).findFirst().get();
        // Toasts are counted before the back press goes to the dialog's own Dialog.
        int toasts = ShadowToast.shownToastCount();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().onBackPressed();
        // Switching the meter off makes the held request fail on the transfer thread.
        meter.switchOff();
        // Waits up to 10 s for the transfer thread to end.
        transfer.join(10_000);
        // Runs whatever the transfer posted to the main thread, including any toast.
        host.pump();
        return ShadowToast.shownToastCount() > toasts;
    }

    @Test
    public void backDuringTheMeasurementsDownloadEndsItWithoutAFailure() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        // The hook counts down when the meter receives the read of bank index 0.
        StandInMeter meter = bankMeter().on(BtCommands.readBankIndex(0), (s, args) -> held.countDown());
        download("MIC-15k1 bank");
        pick("Bank 1");
        assertFalse(toastAfterBack(meter, held, "BTDownloadingLinearMeasurementsDialogFragment", BtLinearMeasurementsDownloadDialog.class));
    }

    @Test
    public void backDuringTheTreeDownloadEndsItWithoutAFailure() throws Exception {
        StandInMeter meter = treeMeter();
        download("MIC-10k1 tree");
        // The page hook is added only after the picker appears, so page reads made while listing
        // customers do not count the latch down.
        assertTrue(host.await(() -> activity.getSupportFragmentManager().findFragmentByTag("BTCustomerPickerDialogFragment") != null, 10_000));
        CountDownLatch held = new CountDownLatch(1);
        // A read of page 0 after the customer is picked releases the latch.
        meter.on(BtCommands.readPage(0), (s, args) -> held.countDown());
        pick("Acme");
        assertFalse(toastAfterBack(meter, held, "BTDownloadingTreeMeasurementsDialogFragment", BtTreeMeasurementsDownloadDialog.class));
    }

    /** Stop on the measurements dialog before its service is bound: nothing is read from the meter. */
    @Test
    public void stopBeforeTheServiceIsBoundStartsNoDownload() throws Exception {
        StandInMeter meter = bankMeter();
        // The device is built by hand and the service started directly, bypassing the scan and
        // routing.
        BluetoothDeviceInfo device = new BluetoothDeviceInfo(meter.getAddress(), meter.getName(), false);
        device.setModel("MIC-15k1");
        host.service.onStartCommand(new Intent(activity, BluetoothService.class).putExtra("btdevice", device), 0, 1);
        // Waits up to 5 s for the link.
        assertTrue(host.await(host.service::isConnected, 5000));
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Requests record 1 into package pkg.
        BtLinearMeasurementsDownloadDialog.showDialog(activity, main, device, "pkg", new ArrayList<>(Arrays.asList(1)));
        shadowOf(getMainLooper()).runOneTask(); // the dialog is made, shown and bound
        shadowOf(getMainLooper()).runOneTask(); // shown: the transfer starts; the binding is still on its way
        // The positive button stops the dialog while the binding is still on its way.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BTDownloadingLinearMeasurementsDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this is a plain one-second wait whose result is ignored.
        host.await(() -> false, 1000); // a second for the binding to arrive and a transfer to begin
        // Nothing reached the meter, because the stop took effect before any transfer command.
        assertEquals(new ArrayList<String>(), meter.received());
    }

    /** The device data handed to the picker with the customers holds every page their download read. */
    @Test
    public void customersDownloadHandsOnEveryPageItRead() throws Exception {
        StandInMeter meter = treeMeter();
        download("MIC-10k1 tree");
        assertTrue(host.await(() -> activity.getSupportFragmentManager().findFragmentByTag("BTCustomerPickerDialogFragment") != null, 10_000));
        SummaryData summary = (SummaryData) activity.getSupportFragmentManager()
                .findFragmentByTag("BTCustomerPickerDialogFragment").getArguments().getSerializable("tree_root");
        // Each READ_PAGE gave one page, so three reads, for example, must yield 3 × PAGE_SIZE
        // bytes.
        long pages = meter.received().stream().filter("READ_PAGE"::equals).count();
        assertEquals(pages * MeterMemory.PAGE_SIZE, summary.data.length);
    }
}
