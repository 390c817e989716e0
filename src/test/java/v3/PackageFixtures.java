/*
 * Builds unmanaged MeterPackage graphs for the tests and stores them in the default Realm.
 * linear() makes a single measurement client with one result per sample, and tree() makes a
 * customer, object and measurement chain; both start from newPackage() for the package header.
 * Every StructureObject gets the package id as its packageId. store() copies a whole graph in one
 * transaction. resetFileProvider() clears FileProvider's static root cache between tests.
 */
package v3;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import io.realm.Realm;

import pl.zalravik.db.models.AdditionalResult;
import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;

/**
 * Stored packages as the download jobs leave them (test data only).
 */
public class PackageFixtures {

    /** A bank (linear) package: one client of type 4 with one sample per riso value. */
    public static MeterPackage linear(String name, String meterName, long created, float... riso) {
        // For sample i the values are: time 1000*(i+1) ms, voltage 500+i, current 0.25*(i+1),
        // capacity NaN, and rt1 equal to half the riso. For example, the second sample is 2000 ms,
        // 501 V, 0.5 A. With no riso values the client still exists but has no samples.
        MeterPackage mp = newPackage(name, meterName, created);
        StructureObject client = new StructureObject(mp.realmGet$id());
        client.realmSet$type(4);
        client.realmSet$measureType(2);
        client.realmSet$packageId(mp.realmGet$id());
        for (int i = 0; i < riso.length; i++) {
            MeasurementCurrentResult r = new MeasurementCurrentResult();
            r.realmSet$elapsedTime(1000L * (i + 1));
            r.realmSet$uiso(500f + i);
            r.realmSet$iiso(0.25f * (i + 1));
            r.realmSet$riso(riso[i]);
            r.realmSet$capacity(Float.NaN);
            r.realmSet$rt1(new AdditionalResult(1, riso[i] / 2, "x" + i));
            client.realmGet$measuresValuesMic15k1().add(r);
        }
        // This type 4 attachment's text is what the package list shows as the row comment.
        client.realmGet$measureAttachments().add(new Attachment(4, "comment of " + name));
        mp.realmGet$clients().add(client);
        return mp;
    }

    /** A customer tree package: customer, object, one measurement with values. */
    public static MeterPackage tree(String name, long created) {
        // Tree packages carry an empty meter name.
        MeterPackage mp = newPackage(name, "", created);
        StructureObject customer = new StructureObject(mp.realmGet$id());
        customer.realmSet$type(1);
        customer.realmSet$packageId(mp.realmGet$id());
        customer.realmSet$description("Customer of " + name);
        // The JSON "Name" here is what the XML export writes into its Name element.
        customer.realmSet$clientAddress("{\"Name\":\"Customer of " + name + "\",\"City\":\"Lublin\"}");
        StructureObject object = new StructureObject(customer.realmGet$id());
        object.realmSet$type(2);
        object.realmSet$packageId(mp.realmGet$id());
        object.realmSet$description("Switchboard");
        StructureObject measure = new StructureObject(object.realmGet$id());
        measure.realmSet$type(4);
        measure.realmSet$measureType(2);
        measure.realmSet$packageId(mp.realmGet$id());
        measure.realmSet$measureDate(new Date(created));
        measure.realmSet$measureRawFrame(new byte[]{1, 2, 3});
        MeasurementValue value = new MeasurementValue(1, 1000L);
        value.realmSet$floatValue(1000.5);
        measure.realmGet$measuresValues().add(value);
        measure.realmGet$measuresValues().add(new MeasurementValue(22, "Feeder"));
        // The links are built bottom-up: the measurement into the object, the object into the
        // customer, and the customer into the package.
        object.realmGet$subObjects().add(measure);
        customer.realmGet$subObjects().add(object);
        mp.realmGet$clients().add(customer);
        return mp;
    }

    /**
     * FileProvider keeps the roots it read in a static cache, which outlives the app's files
     * folder of an earlier test in the same sandbox.
     */
    public static void resetFileProvider() throws ReflectiveOperationException {
        // sCache is a private static field, so it is read by reflection with a null receiver and
        // cleared in place.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Opens its own Realm, copies the whole graph in one transaction and closes the Realm. The
     * returned managed copy belongs to that now-closed instance.
     */
    public static MeterPackage store(MeterPackage mp) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        MeterPackage stored = realm.copyToRealm(mp);
        realm.commitTransaction();
        realm.close();
        return stored;
    }

    /**
     * createDate comes from the given milliseconds and sets the newest-first order on the list.
     * The firmware version is always "1.0".
     */
    private static MeterPackage newPackage(String name, String meterName, long created) {
        MeterPackage mp = new MeterPackage();
        mp.realmSet$name(name);
        mp.realmSet$meterName(meterName);
        mp.realmSet$firmwareVersion("1.0");
        mp.realmSet$createDate(new Date(created));
        return mp;
    }
}
