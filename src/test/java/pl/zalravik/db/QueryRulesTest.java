/*
 * Pins the Realm behaviour the screens depend on, using MeterPackage, StructureObject, Attachment
 * and MeasurementCurrentResult rows created in each test. The tests cover operator precedence,
 * stable sorting and case-sensitive matching in queries, and backlinks between packages, clients
 * and sub-objects. They also cover primary-key upsert, detached copies, deletes, duplicate paired
 * meters, sorted lists, async results with change listeners, and rollback on a cancelled
 * transaction. A fresh default Realm is opened before each test and closed after it.
 */
package pl.zalravik.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.PairedMeter;
import pl.zalravik.db.models.StructureObject;

/** The query and object rules the screens rest on, as Realm answers them. */
@RunWith(RobolectricTestRunner.class)
public class QueryRulesTest {

    private Realm realm;

    @Before
    public void open() {
        realm = Realm.getDefaultInstance();
    }

    @After
    public void close() {
        realm.close();
    }

    /**
     * Commits the package in its own transaction and returns the managed copy, so later identity
     * checks compare against the object Realm hands out from queries.
     */
    private MeterPackage pkg(String meterName, long date) {
        MeterPackage p = new MeterPackage();
        p.realmSet$meterName(meterName);
        p.realmSet$firmwareVersion("");
        p.realmSet$createDate(new Date(date));
        realm.beginTransaction();
        p = realm.copyToRealm(p);
        realm.commitTransaction();
        return p;
    }

    /**
     * Copies results into a plain list so they can be compared with List.of by element order.
     */
    private static List<MeterPackage> list(Iterable<MeterPackage> results) {
        List<MeterPackage> out = new ArrayList<>();
        results.forEach(out::add);
        return out;
    }

    @Test
    public void andBindsTighterThanOrAndSortIsStable() {
        MeterPackage a = pkg("MIC-5010", 100);
        MeterPackage b = pkg("MIC-5005", 300);
        pkg("MIC-05s1Remote", 300);
        MeterPackage d = pkg("MIC-05s1Remote", 100);
        pkg("MIC-15k1", 200);
        // AND binds tighter than OR, so this reads 5010 OR 5005 OR (05s1Remote AND date ≤ 200). It
        // matches a (100), b (300) and d (100), and leaves out the 300 remote and the 15k1.
        RealmResults<MeterPackage> found = realm.where(MeterPackage.class)
                .equalTo("meterName", "MIC-5010").or()
                .equalTo("meterName", "MIC-5005").or()
                .equalTo("meterName", "MIC-05s1Remote").and()
                .lessThanOrEqualTo("createDate", new Date(200))
                .sort("createDate", Sort.DESCENDING).findAll();
        // Descending by date gives b first, then a and d, which tie at 100 and keep their
        // insertion order because the sort is stable.
        assertEquals(List.of(b, a, d), list(found));
        // Five packages minus the 15k1 and the 5005 leaves three.
        assertEquals(3, realm.where(MeterPackage.class).notEqualTo("meterName", "MIC-15k1").and()
                .notEqualTo("meterName", "MIC-5005").count());
        // Matching on a string is case-sensitive, so the lower-case name finds nothing.
        assertNull(realm.where(MeterPackage.class).equalTo("meterName", "mic-5010").findFirst());
        // No demo packages exist, so first(null) returns the given default instead of throwing.
        assertNull(realm.where(MeterPackage.class).equalTo("isItDemoPackage", Boolean.TRUE).findAll().first(null));
        // Realm rejects this field in a query with IllegalArgumentException when the query is
        // built.
        assertThrows(IllegalArgumentException.class, () -> realm.where(MeterPackage.class).equalTo("customName", "x"));
    }

    @Test
    public void backlinksListsUpsertAndDelete() {
        MeterPackage p = pkg("MIC-10k1", 1);
        StructureObject client = new StructureObject(0, 1);
        StructureObject object = new StructureObject(0, 2);
        client.realmGet$subObjects().add(object);
        // Backlinks are null on an unmanaged object and are only filled in once it is stored.
        assertNull(object.realmGet$parents());
        realm.beginTransaction();
        // Adding the unmanaged client to the managed list also stores its nested sub-object.
        p.realmGet$clients().add(client);
        realm.commitTransaction();
        StructureObject managedClient = p.realmGet$clients().first();
        StructureObject managedObject = realm.where(StructureObject.class).equalTo("id", object.realmGet$id()).findFirst();
        assertSame(p, managedClient.realmGet$packages().first());
        assertSame(managedClient, managedObject.realmGet$parents().first(null));
        // A client linked only from a package has no parent objects, so its parents backlink is
        // empty.
        assertNull(managedClient.realmGet$parents().first(null));

        // copyToRealm then add of the same unmanaged attachment keeps one row (upsert by primary key).
        Attachment note = new Attachment(1, "SND_1.amr");
        realm.beginTransaction();
        Attachment stored = realm.copyToRealm(note);
        note.realmSet$data("SND_2.amr");
        // The unmanaged note was changed after the copy; adding it again updates the same row by
        // primary key instead of inserting a second one.
        managedObject.realmGet$measureAttachments().add(note);
        realm.commitTransaction();
        assertEquals(1, realm.where(Attachment.class).count());
        assertSame(stored, managedObject.realmGet$measureAttachments().first());
        assertEquals("SND_2.amr", stored.realmGet$data());
        assertEquals(1, managedObject.realmGet$measureAttachments().where().equalTo("type", 1).count());

        MeterPackage detached = realm.copyFromRealm(p);
        assertFalse(detached.isManaged());
        // A detached copy does not carry backlinks, so packages on its client is null.
        assertNull(detached.realmGet$clients().first().realmGet$packages());

        realm.beginTransaction();
        stored.deleteFromRealm();
        managedObject.deleteFromRealm();
        realm.commitTransaction();
        // Deleting a row also removes it from every list that linked to it.
        assertTrue(managedClient.realmGet$subObjects().isEmpty());
        assertEquals(0, realm.where(Attachment.class).count());
        // The detached copy keeps its own snapshot and is not affected by the deletes.
        assertEquals(1, detached.realmGet$clients().first().realmGet$subObjects().first().realmGet$measureAttachments().size());

        PairedMeters meters = new PairedMeters();
        meters.add(new PairedMeter("AA", "MIC-10k1"));
        // A second meter with the same address "AA" is refused with a RuntimeException, so only
        // the first one is stored.
        assertThrows(RuntimeException.class, () -> meters.add(new PairedMeter("AA", "MIC-5050")));
        meters.closeDb();
        assertEquals(1, realm.where(PairedMeter.class).count());
    }

    @Test
    public void sortedListsAndAsyncResults() {
        MeterPackage p = pkg("MIC-15k1", 1);
        StructureObject client = new StructureObject(0, 4);
        for (long t : new long[]{300, 100, 200}) {
            MeasurementCurrentResult r = new MeasurementCurrentResult();
            r.realmSet$elapsedTime(t);
            client.realmGet$measuresValuesMic15k1().add(r);
        }
        realm.beginTransaction();
        p.realmGet$clients().add(client);
        realm.commitTransaction();
        // Sorting the list by elapsed time and then querying it gives 100, 200, 300 whatever the
        // insertion order was.
        List<MeasurementCurrentResult> sorted = p.realmGet$clients().first().realmGet$measuresValuesMic15k1()
                .sort("elapsedTime", Sort.ASCENDING).where().findAll();
        assertEquals(200, sorted.get(1).realmGet$elapsedTime());
        assertEquals(300, sorted.get(2).realmGet$elapsedTime());

        RealmResults<MeterPackage> results = realm.where(MeterPackage.class).findAllAsync();
        // The async result already returns the committed package here.
        assertSame(p, results.first(null));
        int[] calls = {0};
        results.addChangeListener(all -> calls[0]++);
        // Registering a listener does not call it; it first fires when the main looper runs.
        assertEquals(0, calls[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        pkg("MIC-5010", 2);
        shadowOf(Looper.getMainLooper()).idle();
        // A later commit grows the result to two rows, but the listener count stays at one.
        assertEquals(1, calls[0]);
        assertEquals(2, results.size());

        realm.beginTransaction();
        p.realmSet$name("renamed");
        realm.copyToRealm(new MeterPackage());
        // Cancelling rolls back both the rename and the new package, so the name is null again and
        // the count stays at two.
        realm.cancelTransaction();
        assertNull(p.realmGet$name());
        assertEquals(2, results.size());
    }
}
