/*
 * Exports meter packages to a JSON file with MeterPackageExporter, deletes them, reads them back
 * with BackupRestorer and checks that the whole tree returns under a new package id that its
 * children point to. It also checks that files the restorer cannot use store nothing, and that
 * ImportUtils stores an exported file while reporting busy, then done. The tests share one Realm,
 * opened in setUp and closed in tearDown, and one events list that the listeners append to. The
 * assertions right after each call expect every callback to have run by the time export, restore
 * or importUri returns.
 */
package v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;

/**
 * Backup file written and read back, files that are not backups, and the importer of files
 * opened with the app (MainActivity runs it only on API 28 and lower).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private Activity activity;
    private Realm realm;
    /**
     * Holds the listener callbacks in call order. JUnit 4 builds a new test instance for each
     * test, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Supplies the Context and the getFilesDir folder in which the test files are written.
        activity = Robolectric.setupActivity(Activity.class);
        // This same instance is passed to the restorer and the importer and is then queried, so
        // their writes are visible here.
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        // Each getDefaultInstance call must be matched by a close, otherwise the instance stays
        // open after the test.
        realm.close();
    }

    /**
     * Turns each callback into text such as "backup true" or "restore false", so one toString of
     * events checks both the outcomes and their order.
     */
    private ExportFileNamer.BackupListener recorder() {
        return new ExportFileNamer.BackupListener() {
            @Override
            public void onRestoreFinished(boolean success, String errMsg) {
                events.add("restore " + success);
            }

            @Override
            public void onBackupFinished(boolean done) {
                events.add("backup " + done);
            }
        };
    }

    @Test
    public void backupThenRestoreBringsBackWholePackages() {
        MeterPackage tree = PackageFixtures.store(PackageFixtures.tree("Tree", 1000L));
        MeterPackage lin = PackageFixtures.store(PackageFixtures.linear("Lin", "MIC-5010", 2000L, 5e9f, 6e9f));
        Uri uri = Uri.fromFile(new File(activity.getFilesDir(), "chosen.json"));

        MeterPackageExporter.export(activity, uri, recorder(),
                realm.copyFromRealm(tree), realm.copyFromRealm(lin));
        // The originals are deleted first, so the two packages found afterwards can only be the
        // restored ones.
        realm.beginTransaction();
        tree.deleteFromRealm();
        lin.deleteFromRealm();
        realm.commitTransaction();
        BackupRestorer.restore(activity, uri, realm, recorder());

        // Export reports once, then the single restore call reports once for a file that holds
        // both packages.
        assertEquals("[backup true, restore true]", events.toString());
        // Sorting by createDate puts Tree (1000 ms) at index 0 and Lin (2000 ms) at index 1.
        RealmResults<MeterPackage> all = realm.where(MeterPackage.class)
                .sort("createDate", Sort.ASCENDING).findAll();
        assertEquals(2, all.size());
        MeterPackage t = all.get(0);
        assertEquals("Tree", t.realmGet$name());
        assertEquals(1000L, t.realmGet$createDate().getTime());
        StructureObject customer = t.realmGet$clients().first();
        // The restored package gets a new id. A top-level client takes it as both packageId and
        // parentId, while deeper objects take their direct parent's id as parentId.
        assertNotEquals(tree.realmGet$id(), t.realmGet$id());
        assertEquals(t.realmGet$id(), customer.realmGet$packageId());
        assertEquals(t.realmGet$id(), customer.realmGet$parentId());
        assertEquals("{\"Name\":\"Customer of Tree\",\"City\":\"Lublin\"}", customer.realmGet$clientAddress());
        StructureObject object = customer.realmGet$subObjects().first();
        assertEquals(customer.realmGet$id(), object.realmGet$parentId());
        StructureObject measure = object.realmGet$subObjects().first();
        assertEquals(object.realmGet$id(), measure.realmGet$parentId());
        assertEquals(t.realmGet$id(), measure.realmGet$packageId());
        assertEquals(1000L, measure.realmGet$measureDate().getTime());
        // The raw frame bytes must come back unchanged.
        assertArrayEquals(new byte[]{1, 2, 3}, measure.realmGet$measureRawFrame());
        MeasurementValue v = measure.realmGet$measuresValues().first();
        assertEquals(1, v.realmGet$type());
        assertEquals(1000L, v.realmGet$longValue());
        assertEquals(1000.5, v.realmGet$floatValue(), 0);
        // The last value is text, not a number, so both value kinds survive the file.
        assertEquals("Feeder", measure.realmGet$measuresValues().last().realmGet$value());

        MeterPackage l = all.get(1);
        assertEquals("MIC-5010", l.realmGet$meterName());
        StructureObject client = l.realmGet$clients().first();
        assertEquals("comment of Lin", client.realmGet$measureAttachments().first().realmGet$data());
        assertEquals(2, client.realmGet$measuresValuesMic15k1().size());
        MeasurementCurrentResult r = client.realmGet$measuresValuesMic15k1().last();
        assertEquals(2000L, r.realmGet$elapsedTime());
        assertEquals(6e9f, r.realmGet$riso(), 0);
        assertEquals(0.5f, r.realmGet$iiso(), 0);
        // A NaN capacity must come back as NaN, not as 0.
        assertTrue(Float.isNaN(r.realmGet$capacity()));
        assertEquals(3e9f, r.realmGet$rt1().realmGet$value(), 0);
        assertEquals("x1", r.realmGet$rt1().realmGet$formattedValue());
    }

    @Test
    public void fileThatIsNotAPackageFileStoresNothing() throws Exception {
        // Three unusable inputs: plain text, JSON of another shape, and a path under a regular
        // file, which cannot exist.
        File text = new File(activity.getFilesDir(), "notes.txt");
        try (FileWriter w = new FileWriter(text)) {
            w.write("just some notes");
        }
        File json = new File(activity.getFilesDir(), "other.json");
        try (FileWriter w = new FileWriter(json)) {
            // This is valid JSON, but it is still expected to fail rather than succeed with zero
            // packages.
            w.write("{\"packages\":[]}");
        }

        BackupRestorer.restore(activity, Uri.fromFile(text), realm, recorder());
        BackupRestorer.restore(activity, Uri.fromFile(json), realm, recorder());
        BackupRestorer.restore(activity, Uri.fromFile(new File(text, "missing")), realm, recorder());

        // Every call reports false instead of throwing, since the later calls still run.
        assertEquals("[restore false, restore false, restore false]", events.toString());
        assertEquals(0, realm.where(MeterPackage.class).findAll().size());
    }

    @Test
    public void importerStoresTheFileAndReportsBusyThenDone() {
        Uri uri = Uri.fromFile(new File(activity.getFilesDir(), "data.json"));
        // The fixture is exported without being stored, so the "backup true" event comes first in
        // the list.
        MeterPackageExporter.export(activity, uri, recorder(),
                PackageFixtures.tree("Imported", 3000L));

        ImportUtils.importUri(activity, uri, realm, new ExportFileNamer.ImportFinishedListener() {
            @Override
            public void onSyncStateChanged(boolean busy) {
                events.add("busy " + busy);
            }

            @Override
            public void onImportFinished(boolean success, String filePath) {
                events.add("import " + success + " " + filePath);
            }
        });

        // The busy flag must turn on and then off before onImportFinished, which receives the
        // file's path.
        assertEquals("[backup true, busy true, busy false, import true " + uri.getPath() + "]",
                events.toString());
        MeterPackage mp = realm.where(MeterPackage.class).findFirst();
        assertEquals("Imported", mp.realmGet$name());
        assertFalse(mp.realmGet$isItDemoPackage());
        assertEquals("Switchboard",
                mp.realmGet$clients().first().realmGet$subObjects().first().realmGet$description());
    }
}
