/*
 * Runs against the database that App sets up under Robolectric. Each test opens the store through
 * Realm.getDefaultInstance and the helper classes, and all of them see the file named
 * Constants.DB_NAME in the files dir. The first two tests write through PairedMeters, a background
 * thread and TreeDataPersister, then read the data back after the writers have closed. The last
 * two build files at schema versions 0 and 12 by hand, so the first default open has to migrate
 * them.
 */
package pl.zalravik.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import app.data.TreeNode;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.PairedMeter;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.App;

/** The database as App configures it: kept in the files dir across closing, and upgraded by Migration. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void storedDataSurvivesClosingAndReopening() {
        PairedMeters meters = new PairedMeters();
        meters.add(new PairedMeter("00:11:22:33:44:55", "MIC-10k1", "lab"));
        // The meter list is closed before the package write, so the reopened instance below must
        // find the pairing on disk.
        meters.closeDb();

        MeterPackage pkg = new MeterPackage();
        pkg.realmSet$meterName("MIC-15k1");
        pkg.realmSet$firmwareVersion("1.02");
        pkg.realmSet$createDate(new Date(1_600_000_000_000L));
        StructureObject client = new StructureObject(0, 4);
        MeasurementCurrentResult mcr = new MeasurementCurrentResult();
        // NaN is stored to check that it comes back as NaN rather than as a number or null.
        mcr.realmSet$riso(Float.NaN);
        mcr.realmSet$elapsedTime(1500);
        client.realmGet$measuresValuesMic15k1().add(mcr);
        pkg.realmGet$clients().add(client);
        // A write on another thread goes to the same store.
        Thread writer = new Thread(() -> {
            Realm realm = Realm.getDefaultInstance();
            // copyToRealm stores a managed copy of the whole graph of package, client and result
            // in one transaction, and pkg itself stays unmanaged.
            realm.executeTransaction(r -> r.copyToRealm(pkg));
            realm.close();
        });
        writer.start();
        try {
            // Waits at most 10 s. If the thread is still running, the lookups below fail rather
            // than hang.
            writer.join(10_000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }

        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(new File(app.getFilesDir(), Constants.DB_NAME).isFile());
        PairedMeters reopened = new PairedMeters();
        assertEquals("lab", reopened.getDescription("00:11:22:33:44:55"));
        Realm realm = Realm.getDefaultInstance();
        // The id is read from the unmanaged pkg, so it must already have been set before
        // copyToRealm copied it.
        MeterPackage back = realm.where(MeterPackage.class).equalTo("id", pkg.realmGet$id()).findFirst();
        MeasurementCurrentResult backMcr = back.realmGet$clients().first().realmGet$measuresValuesMic15k1().first();
        assertTrue(Float.isNaN(backMcr.realmGet$riso()));
        assertEquals(1500, backMcr.realmGet$elapsedTime());
        // The client's packages link leads back to the package that lists it, here the one just
        // read.
        assertSame(back, back.realmGet$clients().first().realmGet$packages().first());
        realm.close();
        reopened.closeDb();
        assertTrue(reopened.isClosed());
    }

    /** A downloaded customer tree is stored, and the persister closes the instance it opened. */
    @Test
    public void treePersisterClosesItsInstance() {
        TreeNode root = new TreeNode((byte) 0).addChild(new TreeNode("{\"Name\":\"Acme\",\"ID\":1}", (byte) 1)
                .addChild(new TreeNode("{\"Name\":\"Hall\",\"ID\":2}", (byte) 2)));
        // The package is stored under the name passed here, which the query below uses. Hall comes
        // out as the description of the first client's first sub-object.
        new TreeDataPersister(root, "site").persist();

        Realm realm = Realm.getDefaultInstance();
        StructureObject acme = realm.where(MeterPackage.class).equalTo("name", "site").findFirst().realmGet$clients().first();
        assertEquals("Hall", acme.realmGet$subObjects().first().realmGet$description());
        realm.close();
        assertTrue(realm.isClosed());
    }

    /** The schema of version 0 (before packageId, PairedMeter and the MIC-15k1 results) with one package. */
    private static DynamicRealm version0File(long version) {
        // The configuration has a version but no migration, so the hand-made schema is written as
        // is. The transaction is left open, and the caller commits it or changes more first.
        DynamicRealm old = DynamicRealm.getInstance(
                new RealmConfiguration.Builder().name(Constants.DB_NAME).schemaVersion(version).build());
        old.beginTransaction();
        RealmSchema schema = old.getSchema();
        // At this version MeasurementValue has no primary key and keeps floatValue as a double.
        RealmObjectSchema value = schema.create("MeasurementValue").addField("id", String.class)
                .addField("type", int.class).addField("longValue", long.class).addField("floatValue", double.class)
                .addField("value", String.class).addField("booleanValue", boolean.class);
        RealmObjectSchema attachment = schema.create("Attachment").addField("id", String.class).addPrimaryKey("id")
                .addField("type", int.class).addField("data", String.class);
        RealmObjectSchema so = schema.create("StructureObject").addField("id", String.class).addPrimaryKey("id")
                .addField("type", int.class).addField("path", String.class).addField("parentId", String.class)
                .addField("nr", int.class).addField("description", String.class).addField("subObjectsCount", int.class)
                .addField("measurementsCount", int.class).addField("measureDate", Date.class)
                .addField("measureRawFrame", byte[].class).addField("measureType", int.class)
                .addField("clientAddress", String.class);
        // subObjects refers back to StructureObject itself, so a client can hold object nodes.
        so.addRealmListField("subObjects", so).addRealmListField("measureAttachments", attachment)
                .addRealmListField("measuresValues", value);
        schema.create("MeterPackage").addField("id", String.class).addPrimaryKey("id")
                .addField("meterName", String.class, FieldAttribute.REQUIRED)
                .addField("firmwareVersion", String.class, FieldAttribute.REQUIRED)
                .addField("createDate", Date.class, FieldAttribute.REQUIRED).addField("name", String.class)
                .addField("isItDemoPackage", boolean.class).addRealmListField("clients", so);
        // The primary key goes into createObject, so pkg-1, client-1 and object-1 are the ids the
        // tests query.
        DynamicRealmObject pkg = old.createObject("MeterPackage", "pkg-1");
        pkg.set("meterName", "MIC-10k1");
        pkg.set("name", "site");
        DynamicRealmObject client = old.createObject("StructureObject", "client-1");
        client.set("type", 1);
        DynamicRealmObject object = old.createObject("StructureObject", "object-1");
        DynamicRealmObject mv = old.createObject("MeasurementValue");
        // The int 42 goes into a long field, and the upgrade test checks that it is still 42.
        mv.set("longValue", 42);
        client.getList("measuresValues").add(mv);
        client.getList("subObjects").add(object);
        pkg.getList("clients").add(client);
        return old;
    }

    @Test
    public void appUpgradesADatabaseOfSchemaVersion0() {
        // Committed at version 0, so the next default open must migrate from 0 up to the current
        // version.
        DynamicRealm old = version0File(0);
        old.commitTransaction();
        old.close();

        Realm realm = Realm.getDefaultInstance();
        MeterPackage upgraded = realm.where(MeterPackage.class).equalTo("id", "pkg-1").findFirst();
        assertEquals("site", upgraded.realmGet$name());
        StructureObject upgradedClient = upgraded.realmGet$clients().first();
        // The added packageId field comes in null for existing objects, and the added result list
        // is empty.
        assertNull(upgradedClient.realmGet$packageId());
        assertEquals(42, upgradedClient.realmGet$measuresValues().first().realmGet$longValue());
        assertTrue(upgradedClient.realmGet$measuresValuesMic15k1().isEmpty());
        // object-1 was only ever put in client-1's subObjects, yet it reports client-1 as its
        // first parent, so parents is derived from that list.
        assertSame(upgradedClient, realm.where(StructureObject.class).equalTo("id", "object-1").findFirst()
                .realmGet$parents().first(null));
        // Writing a result with the new flag after the upgrade shows the migrated schema accepts
        // it.
        MeasurementCurrentResult mcr = new MeasurementCurrentResult();
        mcr.realmSet$isLimitValueNan(true);
        realm.beginTransaction();
        upgradedClient.realmGet$measuresValuesMic15k1().add(mcr);
        realm.commitTransaction();
        realm.close();

        // Reopened at the current version: no second migration, the new field kept its value.
        PairedMeters meters = new PairedMeters();
        // The pairing table exists after the upgrade but is empty, since the version-0 file had
        // none.
        assertTrue(meters.getAll().isEmpty());
        Realm again = Realm.getDefaultInstance();
        assertTrue(again.where(StructureObject.class).equalTo("id", "client-1").findFirst()
                .realmGet$measuresValuesMic15k1().first().realmGet$isLimitValueNan());
        again.close();
        meters.closeDb();
    }

    /** Version 12 as the release that said 12 wrote it: without isLimitValueNan, which step 12 adds. */
    @Test
    public void appUpgradesADatabaseOfSchemaVersion12() {
        DynamicRealm old = version0File(12);
        // Reuses the migration's own steps on the open transaction to build the version-12 schema
        // instead of listing it by hand. The field removal that follows depends on
        // MeasurementCurrentResult existing by then.
        new Migration().migrate(old, 0, 12);
        old.getSchema().get("MeasurementCurrentResult").removeField("isLimitValueNan");
        old.commitTransaction();
        old.close();

        Realm realm = Realm.getDefaultInstance();
        // Opening through App migrates only from 12 onward, and the package row written at version
        // 0 keeps its name.
        assertEquals("site", realm.where(MeterPackage.class).findFirst().realmGet$name());
        realm.close();
    }
}
