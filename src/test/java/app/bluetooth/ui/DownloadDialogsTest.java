package app.bluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.ConfigNode;
import app.data.RecordQuery;
import app.data.SummaryData;
import app.data.TreeNode;
import bluetooth.BluetoothDeviceInfo;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;
import model.ItemCollection;
import pl.zalravik.base.bluetooth.BluetoothService;
import pl.zalravik.db.LinearDataPersister;
import pl.zalravik.db.TreeDataPersister;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.App;
import pl.zalravik.micmobile.R;
import standin.meter.MeterMemory;
import standin.meter.MeterMemory.Measurement;
import standin.meter.MeterMemory.Node;
import standin.meter.StandInMeter;

/**
 * The download jobs through the real dialogs against the stand-in meter. MainFragment joins the
 * dialogs in the app; here a small host fragment does the same joining (its callbacks copy
 * MainFragment's: bank list or customers to the picker, picked entries to the measurements dialog,
 * the result to the persister, a failure to the toast).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogsTest {

    private static final String MAC = "00:11:22:33:44:55";

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(View.generateViewId());
            setContentView(content);
        }
    }

    public static class Host extends Fragment implements BankDownloadDialogFragment.DownloadResultListener,
            CustomerPickerDialogFragment.ResultListener, BtLinearMeasurementsDownloadDialog.LinearMeasurementsListener,
            BtCustomersDownloadDialog.OnCustomersResultListener, BtTreeMeasurementsDownloadDialog.TreeMeasurementsListener {
        BluetoothDeviceInfo device;
        boolean stored;

        AppCompatActivity activity() {
            return (AppCompatActivity) getActivity();
        }

        @Override
        public void onDownloadFinished(ArrayList<Integer> bankNumbers, Exception error) {
            List<CustomerPickerDialogFragment.Client> clients = new ArrayList<>();
            for (int i = 1; i <= bankNumbers.size(); i++) {
                clients.add(new CustomerPickerDialogFragment.Client(i, "Bank " + i, String.valueOf(bankNumbers.get(i - 1))));
            }
            CustomerPickerDialogFragment.showDialog(activity(), this, null, clients);
        }

        @Override
        public void onResult(RecordQuery customers, SummaryData summary, Exception error) {
            List<CustomerPickerDialogFragment.Client> clients = new ArrayList<>();
            for (ConfigNode n : customers.listRoots()) clients.add(new CustomerPickerDialogFragment.Client(n.id, n.name));
            CustomerPickerDialogFragment.showDialog(activity(), this, summary, clients);
        }

        @Override
        public void onSelectionConfirmed(List<CustomerPickerDialogFragment.Client> clients, String name) {
            ArrayList<Integer> banks = new ArrayList<>();
            for (CustomerPickerDialogFragment.Client c : clients) banks.add(c.getClientId());
            BtLinearMeasurementsDownloadDialog.showDialog(activity(), this, device, name, banks);
        }

        @Override
        public void onSelectionConfirmedWithTree(List<CustomerPickerDialogFragment.Client> clients, SummaryData summary, String name) {
            BtTreeMeasurementsDownloadDialog.showDialog(activity(), this, device, summary, name, new ArrayList<>(clients));
        }

        @Override
        public void onSuccess(ArrayList<ItemCollection> measurements, String packageName) {
            new LinearDataPersister(measurements, packageName, device).persist();
            stored = true;
        }

        @Override
        public void onSuccess(TreeNode records, String packageName) {
            new TreeDataPersister(records, packageName).persist();
            stored = true;
        }

        @Override
        public void onError() {
            Toast.makeText(getActivity(), R.string.toast_data_donloading_failed, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError2() {
            onError();
        }
    }

    private StandInMeter meter;
    private BluetoothService service;
    private Host host;

    /** A meter in memory mode holding memory, a connected service bound by the dialogs, a host screen. */
    private void connect(String model, MeterMemory memory) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        meter = memory.installOn(new StandInMeter(MAC, model + " A1").identity(model, "A1", "1.10").state(0x10).switchOn());
        service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.onBind(new Intent(app, BluetoothService.class)));
        BluetoothDeviceInfo device = new BluetoothDeviceInfo(MAC, model + " A1", false);
        device.setModel(model);
        service.onStartCommand(new Intent().putExtra("btdevice", device), 0, 1);
        assertTrue(await(service::isConnected));
        App.setToken(device.getToken());
        AppCompatActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        host = new Host();
        host.device = device;
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
    }

    @After
    public void tearDown() {
        if (service != null) service.disconnect();
        StandInMeter.switchAllOff();
    }

    private boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Waits with a bound on real time, running the main looper (and whatever else the caller's waiter runs). */
    public interface Waiter {
        boolean await(BooleanSupplier condition) throws InterruptedException;
    }

    private List<String> pick(String... pick) throws InterruptedException {
        return pick(host.activity(), this::await, pick);
    }

    /** Waits for the picker, returns the names it lists, ticks the rows named in pick and confirms. */
    public static List<String> pick(AppCompatActivity activity, Waiter waiter, String... pick) throws InterruptedException {
        Supplier<CustomerPickerDialogFragment> picker = () -> (CustomerPickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("BTCustomerPickerDialogFragment");
        assertTrue(waiter.await(() -> picker.get() != null && picker.get().getDialog() != null && picker.get().getDialog().isShowing()
                && ((RecyclerView) picker.get().getDialog().findViewById(R.id.clients_recycler)).getChildCount() > 0));
        RecyclerView list = picker.get().getDialog().findViewById(R.id.clients_recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.item_customer_name)).getText().toString();
            names.add(name);
            if (Arrays.asList(pick).contains(name)) row.findViewById(R.id.item_marker).performClick();
        }
        ((AlertDialog) picker.get().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return names;
    }

    public static MeterMemory.Record record(int flags, int resultFlags, int un, float riso, int samples) {
        MeterMemory.Record r = new MeterMemory.Record();
        r.flags = flags;
        r.resultFlags = resultFlags;
        r.un = un;
        r.time = samples;
        r.riso = riso;
        r.uiso = un;
        r.iiso = un / riso;
        r.dateSeconds = 1_700_000_000L;
        r.samplingTimeMs = 1000;
        r.totalTimeMs = 1000L * samples;
        for (int i = 0; i < samples; i++) r.sample(un, un / (riso * (i + 1)), 0f, 0f);
        return r;
    }

    @Test
    public void bankJobStoresOnePackagePerFinishedItemAndAFailedDownloadToasts() throws Exception {
        MeterMemory memory = new MeterMemory()
                .bank(new MeterMemory.Bank(7)
                        .record(1, record(0x001, 0, 500, 1e9f, 3))           // RISO 500 V
                        .record(2, record(0x002, 0, 1000, 2e9f, 2)))         // DD
                .bank(new MeterMemory.Bank(9)
                        .record(90, record(0x101, 0x0800, 2500, 6e9f, 2))    // surface session (6711 = 4)
                        .record(91, record(0x301, 0, 2500, 3e9f, 2))         // volume session (6711 = 3)
                        .record(97, record(0x001, 0, 5000, 4e9f, 4)));       // RISO 5 kV
        connect("MIC-15k1", memory);

        BankDownloadDialogFragment.show(host.activity(), host, host.device);
        assertEquals(Arrays.asList("Bank 1", "Bank 2"), pick("Bank 1", "Bank 2"));
        assertTrue(await(() -> host.stored));

        Realm realm = Realm.getDefaultInstance();
        List<String> rows = new ArrayList<>();
        for (MeterPackage p : realm.where(MeterPackage.class).sort("name", Sort.ASCENDING).findAll()) {
            StructureObject client = p.realmGet$clients().first();
            RealmList<MeasurementCurrentResult> samples = client.realmGet$measuresValuesMic15k1();
            rows.add(p.realmGet$name().replaceFirst("^.*_(RISO|DD)", "$1") + " " + p.realmGet$meterName() + " "
                    + client.realmGet$measureType() + " " + samples.size() + " " + samples.first().realmGet$uiso()
                    + (client.realmGet$measureType() < 129 ? " " + samples.first().realmGet$riso() : ""));
        }
        realm.close();
        assertEquals(Arrays.asList("DD MIC-15k1 A1 8 2 1000.0 2.0E9", "RISO500V MIC-15k1 A1 2 3 500.0 1.0E9",
                "RISO5kV MIC-15k1 A1 5 4 5000.0 4.0E9", "RISO_SURF_2k5V MIC-15k1 A1 132 4 2500.0"), rows);

        // The meter goes away before the next download: the measurements dialog reports the failure.
        meter.switchOff();
        host.onSelectionConfirmed(Arrays.asList(new CustomerPickerDialogFragment.Client(1, "Bank 1")), "again");
        assertTrue(await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(host.getString(R.string.toast_data_donloading_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void treeJobStoresThePickedCustomerWithItsObjectsAndMeasurements() throws Exception {
        long t = 1_650_000_000L;
        MeterMemory memory = new MeterMemory().customers(
                Node.customer("Acme", "Gdynia", "81-001", "Portowa 1", "J. Nowak").add(
                        Node.object("Hall").measure(new Measurement("riso 2w", t, 6, 5e9f, 2),
                                        new Measurement("dd 3w", t + 60, 0, 4e9f, 4))
                                .add(Node.subObject("Panel").measure(new Measurement("sv 5w", t + 120, 2, 3e9f, 5, 6, 7))),
                        Node.object("Yard").measure(new Measurement("burn 4w", t + 180, 1, 2e9f, 10),
                                new Measurement("rcont", t + 240, 6, 0.5f, 3))),
                Node.customer("Bolt", "Hel", "84-150", "Morska 2", "").add(
                        Node.object("Shed").measure(new Measurement("riso 5c", t + 300, 5, 1e9f, 2))));
        connect("MIC-10k1", memory);

        BtCustomersDownloadDialog.showDialog(host.activity(), host, host.device);
        assertEquals(Arrays.asList("Acme", "Bolt"), pick("Acme"));
        assertTrue(await(() -> host.stored));

        Realm realm = Realm.getDefaultInstance();
        MeterPackage pkg = realm.where(MeterPackage.class).findFirst();
        assertEquals(1, pkg.realmGet$clients().size());
        StructureObject acme = pkg.realmGet$clients().first();
        assertEquals("Acme", acme.realmGet$description());
        JSONObject address = new JSONObject(acme.realmGet$clientAddress());
        assertEquals("Gdynia", address.getString("City"));
        assertEquals("Portowa 1", address.getString("Address"));
        List<String> tree = new ArrayList<>();
        describe(acme, "", tree);
        realm.close();
        assertEquals(Arrays.asList("1 Acme",
                " 2 Hall", "  3 Panel", "   4 sv 5w type 4 at 1650000120", "    5 sv 5w type 1 at 1650000120 192=2",
                "    5 sv 5w type 1 at 1650000120 192=2", "    5 sv 5w type 1 at 1650000120 192=2",
                "  4 riso 2w type 1 at 1650000000 192=6", "  4 dd 3w type 3 at 1650000060 192=0",
                " 2 Yard", "  4 burn 4w type 5 at 1650000180 192=1", "  4 rcont type 2 at 1650000240 720=0.5"), tree);
    }

    private static void describe(StructureObject o, String indent, List<String> out) {
        String line = indent + o.realmGet$type() + " " + o.realmGet$description();
        if (o.realmGet$type() >= 4) {
            line += " type " + o.realmGet$measureType() + " at " + o.realmGet$measureDate().getTime() / 1000;
            for (MeasurementValue v : o.realmGet$measuresValues()) {
                if (v.realmGet$type() == 192) line += " 192=" + v.realmGet$longValue();
                if (v.realmGet$type() == 720) line += " 720=" + (float) v.realmGet$floatValue();
            }
        }
        out.add(line);
        for (StructureObject child : o.realmGet$subObjects()) describe(child, indent + " ", out);
    }
}
