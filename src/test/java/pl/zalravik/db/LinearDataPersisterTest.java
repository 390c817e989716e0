/*
 * Builds a memory bank of meter records and sample blobs, parses it with TagDataParser for a
 * MIC-15k1, stores the parsed items through LinearDataPersister, then reads the MeterPackage rows
 * back from Realm. Each test runs meter(), then Bank.put calls, then readItems(1), then persist(),
 * in that order, so the device model is set before parsing. The tests check how packages are split
 * and named, how two sessions' samples merge by elapsed time, that an empty first session does not
 * block the second, and the formatted ratio when one reading is zero.
 */
package pl.zalravik.db;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.MemoryBank;
import app.data.TagDataParser;
import bluetooth.BluetoothDeviceInfo;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;
import model.ItemCollection;
import pl.zalravik.db.models.AdditionalResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.micmobile.App;

/** Storing a bank: complex sessions (6711 surf/vol) are merged into one package, plain items get one each. */
@RunWith(RobolectricTestRunner.class)
public class LinearDataPersisterTest {

    /** One bank of records with their sample blobs (uiso 500 V, iiso chosen for riso). */
    private static class Bank extends MemoryBank {
        Bank() {
            super(1);
        }

        /**
         * Writes a 122-byte little-endian record (flags at byte 0, result flags at 16, sample
         * count at 18, 500 at 120) and a blob of a 14-byte header plus 16 bytes per sample. Each
         * sample stores 500 and then 500/riso, so voltage over current gives back the requested
         * riso: for 6e9 the current is about 8.33e-8. With no risos the count is 0 and the blob is
         * just the header.
         */
        Bank put(int index, int flags, int resultFlags, float... risos) {
            byte[] record = ByteBuffer.allocate(122).order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short) flags)
                    .putShort(16, (short) resultFlags).putShort(18, (short) risos.length).putShort(120, (short) 500).array();
            ByteBuffer blob = ByteBuffer.allocate(14 + 16 * risos.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(0, 1_700_000_000).putInt(4, 1000).putInt(8, 1000 * risos.length).putShort(12, (short) risos.length);
            for (int i = 0; i < risos.length; i++) blob.putFloat(14 + 16 * i, 500f).putFloat(18 + 16 * i, 500f / risos[i]);
            put(index, record, blob.array());
            return this;
        }
    }

    /** A MIC-15k1 (streaming samples), made the app's current meter. */
    private static BluetoothDeviceInfo meter() {
        // The model is set on the device and also passed to App, so code that asks App for the
        // current model during parsing and persisting sees MIC-15k1.
        BluetoothDeviceInfo device = new BluetoothDeviceInfo("00:11:22:33:44:55", "MIC-15k1 A1", false);
        device.setModel("MIC-15k1");
        App.setDeviceModel(device.getModel());
        return device;
    }

    @Test
    public void surfaceAndVolumeSessionsAreMergedAndAPlainItemKeepsItsSamples() {
        BluetoothDeviceInfo device = meter();
        Bank bank = new Bank()
                .put(1, 0x101, 0x0800, 6e9f, 6e9f, 6e9f)     // 130, first session: surface (6711 = 4)
                .put(2, 0x301, 0, 3e9f, 3e9f, 3e9f)          // 130, second session: volume (6711 = 3)
                .put(3, 0x001, 0, 1e9f, 2e9f, 4e9f);         // 2, plain
        // The same device object goes to both the parser and the persister.
        ItemCollection items = new TagDataParser(bank, device).readItems(1);

        new LinearDataPersister(new ArrayList<>(Arrays.asList(items)), "pkg", device).persist();

        Realm realm = Realm.getDefaultInstance();
        // Sorting by name fixes the order: "pkg_RISO500V" comes before "pkg_RISO_SURF_500V"
        // because '5' (0x35) sorts below '_' (0x5F).
        List<MeterPackage> packages = realm.where(MeterPackage.class).sort("name", Sort.ASCENDING).findAll();
        assertEquals(2, packages.size());
        assertEquals("pkg_RISO500V", packages.get(0).realmGet$name());
        assertEquals("pkg_RISO_SURF_500V", packages.get(1).realmGet$name());

        RealmList<MeasurementCurrentResult> plain = packages.get(0).realmGet$clients().first().realmGet$measuresValuesMic15k1();
        assertEquals(2, packages.get(0).realmGet$clients().first().realmGet$measureType());
        assertEquals(3, plain.size());
        // The 1e3 tolerance is tiny next to 1e9, so the plain item's first sample must keep its
        // own resistance.
        assertEquals(1e9f, plain.get(0).realmGet$riso(), 1e3f);

        assertEquals(130, packages.get(1).realmGet$clients().first().realmGet$measureType());
        RealmList<MeasurementCurrentResult> merged = packages.get(1).realmGet$clients().first().realmGet$measuresValuesMic15k1();
        // Three surface samples plus three volume samples give six entries in the merged client.
        assertEquals(6, merged.size());
        // Samples of the two sessions pair by elapsed time: surface 6 GΩ parallel to volume 3 GΩ gives
        // the total 2 GΩ on both, the volume keeps its own value and the currents add.
        assertEquals(1000, merged.get(3).realmGet$elapsedTime());
        assertEquals(2e9f, merged.get(3).realmGet$riso(), 1e3f);
        assertEquals(3e9f, merged.get(3).realmGet$risoVol(), 1e3f);
        assertEquals(1000, merged.get(0).realmGet$elapsedTime());
        assertEquals(2e9f, merged.get(0).realmGet$riso(), 1e3f);
        // 500/6e9 is about 8.33e-8 and 500/3e9 about 1.67e-7, so the summed current is about
        // 2.5e-7, which is 500 V over the 2 GΩ total.
        assertEquals(500f / 6e9f + 500f / 3e9f, merged.get(0).realmGet$iiso(), 1e-12f);
        realm.close();
    }

    @Test
    public void aSurfaceSessionWithoutSamplesStillLetsTheVolumeSessionBeStored() {
        BluetoothDeviceInfo device = meter();
        Bank bank = new Bank()
                .put(1, 0x101, 0x0800)                       // first session: surface, stopped before its first sample
                .put(2, 0x301, 0, 3e9f, 3e9f, 3e9f);         // second session: volume
        ItemCollection items = new TagDataParser(bank, device).readItems(1);

        new LinearDataPersister(new ArrayList<>(Arrays.asList(items)), "pkg", device).persist();

        Realm realm = Realm.getDefaultInstance();
        MeterPackage stored = realm.where(MeterPackage.class).findFirst();
        // Only one package results, and it is still named for the surface session even though it
        // holds only the volume session's three samples.
        assertEquals("pkg_RISO_SURF_500V", stored.realmGet$name());
        assertEquals(3, stored.realmGet$clients().first().realmGet$measuresValuesMic15k1().size());
        realm.close();
    }

    @Test
    public void ratioOfAZeroReadingReadsZero() {
        BluetoothDeviceInfo device = meter();
        Bank bank = new Bank().put(1, 0x001, 0, 1e9f, 1e9f);
        // Rt1 1 GOhm and Rt2 0 Ohm, so Rt2/Rt1 is 0.
        ByteBuffer.wrap(bank.readItem(1, 1)).order(ByteOrder.LITTLE_ENDIAN).putFloat(36, 1e9f);

        new LinearDataPersister(new ArrayList<>(Arrays.asList(new TagDataParser(bank, device).readItems(1))), "pkg", device).persist();

        Realm realm = Realm.getDefaultInstance();
        AdditionalResult ratio = realm.where(MeterPackage.class).findFirst().realmGet$clients().first()
                .realmGet$measuresValuesMic15k1().last().realmGet$additional1();
        assertEquals("0.000", ratio.realmGet$formattedValue());
        realm.close();
    }
}
