package app.measure;

import static app.bluetooth.ui.DownloadDialogsTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

import app.bluetooth.ui.DeviceScanDialogTest;
import app.bluetooth.ui.DownloadDialogsTest;
import app.util.DemoModeUtils;
import bluetooth.BluetoothDeviceInfo;
import io.realm.Realm;
import io.realm.Sort;
import pl.zalravik.base.bluetooth.BluetoothServiceHost;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.activities.MainActivity;
import pl.zalravik.micmobile.activities.MeasRemoteStartActivity;
import pl.zalravik.micmobile.activities.PackageListActivity;
import standin.meter.MeterMemory;
import standin.meter.MeterMemory.Measurement;
import standin.meter.MeterMemory.Node;
import standin.meter.StandInMeter;

/** J2 routing, J3 and J4 and the demo's removal, started from the main panel's "download" as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private BluetoothServiceHost host;
    private MainActivity activity;

    @Before
    public void setUp() {
        host = new BluetoothServiceHost();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Taps "download", then the meter named name in the scan list. */
    private void download(String name) throws InterruptedException {
        activity.findViewById(R.id.download).performClick();
        DeviceScanDialogTest.tap(host, DeviceScanDialogTest.list(host), name);
    }

    private List<String> pick(String... names) throws InterruptedException {
        return DownloadDialogsTest.pick(activity, c -> host.await(c, 10_000), names);
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue(host.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10_000));
        return started[0];
    }

    private static List<String> packages() {
        Realm realm = Realm.getDefaultInstance();
        List<String> names = new ArrayList<>();
        for (MeterPackage p : realm.where(MeterPackage.class).sort("name", Sort.ASCENDING).findAll()) {
            names.add(p.realmGet$name().replaceFirst("^pkg_", "") + (p.realmGet$isItDemoPackage() ? " demo" : ""));
        }
        realm.close();
        return names;
    }

    @Test
    public void routesOldFirmwareToTheToastAMeasuringMeterToRemoteStartAndATreeMeterToItsDownload() throws Exception {
        new StandInMeter("00:80:25:00:00:01", "MIC-5010 old").identity("MIC-5010", "D1", "1.20").state(16).switchOn();
        new StandInMeter("00:80:25:00:00:02", "MIC-15k1 busy").identity("MIC-15k1", "A1", "1.07").state(2).switchOn();
        new MeterMemory().customers(
                Node.customer("Acme", "Gdynia", "81-001", "Portowa 1", "").add(
                        Node.object("Hall").measure(new Measurement("riso 2w", 1_650_000_000L, 6, 5e9f, 2))),
                Node.customer("Bolt", "Hel", "84-150", "Morska 2", "").add(Node.object("Shed")))
                .installOn(new StandInMeter("00:80:25:00:00:03", "MIC-10k1 tree").identity("MIC-10k1", "B1", "2.01").state(16).switchOn());

        download("MIC-5010 old");
        assertEquals(String.format(activity.getString(R.string.error_fw_version), "1.2", "1.32"), ShadowToast.getTextOfLatestToast());
        assertTrue(!host.service.isConnected());

        download("MIC-15k1 busy");
        Intent remote = awaitStarted();
        assertEquals(MeasRemoteStartActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("MIC-15k1", ((BluetoothDeviceInfo) remote.getSerializableExtra("DeviceInfo")).getToken());
        assertEquals(2, remote.getIntExtra("StateInfo", -1));
        host.service.disconnect(); // as the remote-start screen (not run here) does when it ends

        download("MIC-10k1 tree");
        assertEquals(Arrays.asList("Acme", "Bolt"), pick("Acme"));
        assertEquals(PackageListActivity.class.getName(), awaitStarted().getComponent().getClassName());
        Realm realm = Realm.getDefaultInstance();
        MeterPackage stored = realm.where(MeterPackage.class).findFirst();
        assertEquals("Acme Hall riso 2w", stored.realmGet$clients().first().realmGet$description() + " "
                + stored.realmGet$clients().first().realmGet$subObjects().first().realmGet$description() + " "
                + stored.realmGet$clients().first().realmGet$subObjects().first().realmGet$subObjects().first().realmGet$description());
        assertEquals(1, realm.where(MeterPackage.class).count());
        realm.close();
    }

    @Test
    public void bankDownloadStoresItsPackagesAndRemovesOnlyTheDemo() throws Exception {
        v3.PackageFixtures.store(v3.PackageFixtures.linear("user", "MIC-5010", 1000L, 1e9f));
        boolean[] demo = new boolean[1];
        DemoModeUtils.setupDemoPackage(activity, Realm.getDefaultInstance(), ok -> demo[0] = ok);
        assertTrue(demo[0]);
        assertEquals(Arrays.asList("DEMO MIC-10k1 demo", "user"), packages());

        new MeterMemory().bank(new MeterMemory.Bank(7).record(1, record(0x001, 0, 500, 1e9f, 3)))
                .bank(new MeterMemory.Bank(9).record(90, record(0x002, 0, 1000, 2e9f, 2)))
                .installOn(new StandInMeter("00:80:25:00:00:04", "MIC-15k1 bank").identity("MIC-15k1", "A2", "1.07").state(16).switchOn());
        download("MIC-15k1 bank");
        assertEquals(Arrays.asList("Bank 1", "Bank 2"), pick("Bank 1", "Bank 2"));
        assertEquals(PackageListActivity.class.getName(), awaitStarted().getComponent().getClassName());
        List<String> stored = packages();
        assertEquals(3, stored.size());
        assertTrue(stored.toString(), stored.get(0).endsWith("_DD") && stored.get(1).endsWith("_RISO500V") && stored.get(2).equals("user"));
    }
}
