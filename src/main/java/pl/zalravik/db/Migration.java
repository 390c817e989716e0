/*
 * Upgrades a stored Realm schema one version at a time, up to version 13. Each block checks
 * oldVersion for one exact value, edits the dynamic schema, then increments oldVersion so the next
 * block runs in the same call. A database at version 0 therefore passes through every block in
 * order, and one at version 12 runs only the last. The steps add, remove or rename classes and
 * fields; none copies or converts existing row values. The blocks rely on their ascending order,
 * and on each block except the last bumping the counter.
 */
package pl.zalravik.db;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import pl.zalravik.db.models.AdditionalResult;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.StructureObject;

public class Migration implements RealmMigration {

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, final long newVersion) {

        // Every step edits this one schema object, so later steps can look up classes that earlier
        // steps created, such as MeasurementCurrentResult and AdditionalResult.
        final RealmSchema schema = realm.getSchema();

        /************* Updates v1 ***************/
        if (oldVersion == 0) {
            // Boxed String fields are nullable in Realm, so existing StructureObject rows simply
            // get no packageId.
            schema.get("StructureObject")
                    .addField("packageId", String.class);

            // Without this increment a version-0 database would stop here instead of falling
            // through into the version-1 block.
            oldVersion++;
        }

        if (oldVersion == 1) {
            // macAddress becomes the primary key, so no two paired meters can share an address;
            // meterName is required (non-null) while meterDescription stays nullable.
            schema.create("PairedMeter")
                    .addField("macAddress", String.class)
                    .addPrimaryKey("macAddress")

                    .addField("meterName", String.class)
                            .setRequired("meterName", true)

                    .addField("meterDescription", String.class);

            oldVersion++;
        }

        // The measurement class uses boxed types marked REQUIRED, so every field is non-null. It
        // must exist before the StructureObject list field below looks it up by name.
        if (oldVersion == 2){
            // add class measures
            final RealmObjectSchema measureSchema = schema.create(MeasurementCurrentResult.class.getSimpleName())
                    .addField("date", Long.class, FieldAttribute.REQUIRED)
                    .addField("batteryState", Integer.class, FieldAttribute.REQUIRED)
                    .addField("type", Integer.class, FieldAttribute.REQUIRED)
                    .addField("un", Integer.class, FieldAttribute.REQUIRED)
                    .addField("filter", Integer.class, FieldAttribute.REQUIRED)
                    .addField("flags", Integer.class, FieldAttribute.REQUIRED)
                    .addField("uiso", Float.class, FieldAttribute.REQUIRED)

                    .addField("iiso", Float.class, FieldAttribute.REQUIRED)
                    .addField("riso", Float.class, FieldAttribute.REQUIRED)
                    .addField("hfiso", Float.class, FieldAttribute.REQUIRED)

                    .addField("hfcnt", Float.class, FieldAttribute.REQUIRED)
                    .addField("capacity", Float.class, FieldAttribute.REQUIRED)
                    .addField("resultDD", Float.class, FieldAttribute.REQUIRED)
            //time measure
                    .addField("elapsedTime", Long.class, FieldAttribute.REQUIRED);

            // Links each StructureObject to any number of MeasurementCurrentResult rows through a
            // list field.
            schema.get(StructureObject.class.getSimpleName())
                    .addRealmListField("measuresValuesMic15k1", schema.get(MeasurementCurrentResult.class.getSimpleName()));

            oldVersion++;
        }

        if (oldVersion == 3) {
            // The long fields are primitive and therefore non-nullable, while their formatted
            // String counterparts may be null.
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .addField("rt1", long.class)
                    .addField("formattedRt1", String.class)
                    .addField("rt2", long.class)
                    .addField("formattedRt2", String.class)
                    .addField("rt3", long.class)
                    .addField("formattedRt3", String.class)
                    .addField("additional1", long.class)
                    .addField("formattedAdditional1", String.class)
                    .addField("additional2", long.class)
                    .addField("formattedAdditional2", String.class);
            oldVersion++;
        }

        if (oldVersion == 4) {
            // These flags and types, together with the fields from the previous step, are all
            // dropped again in the version-7 step.
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .addField("isSetR1", boolean.class)
                    .addField("isSetR2", boolean.class)
                    .addField("isSetR3", boolean.class)
                    .addField("isSetAdditional1", boolean.class)
                    .addField("isSetAdditional2", boolean.class)
                    .addField("typeAdditional1", int.class)
                    .addField("typeAdditional2", int.class);
            oldVersion++;
        }

        if (oldVersion == 5) {
            // All four fields are primitives, so none of them can hold null.
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .addField("uisoVol", float.class)
                    .addField("iisoVol", float.class)
                    .addField("risoVol", float.class)
                    .addField("isItRisoVol", boolean.class);

            oldVersion++;
        }

        if (oldVersion == 6) {
            // Primitive long, so it is non-null like the required boxed elapsedTime added in the
            // version-2 step.
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .addField("totalElapsedTime", long.class);
            oldVersion++;
        }

        // updates version 8
        if(oldVersion == 7){
            // Removes every flat rt and additional field added in the two preceding steps, along
            // with their stored values. The removal must come first because the same names rt1
            // through additional2 are reused below as object links.
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .removeField("isSetR1")
                    .removeField("isSetR2")
                    .removeField("isSetR3")
                    .removeField("isSetAdditional1")
                    .removeField("isSetAdditional2")
                    .removeField("typeAdditional1")
                    .removeField("typeAdditional2")
                    .removeField("rt1")
                    .removeField("rt2")
                    .removeField("rt3")
                    .removeField("additional1")
                    .removeField("additional2")
                    .removeField("formattedRt1")
                    .removeField("formattedRt2")
                    .removeField("formattedRt3")
                    .removeField("formattedAdditional1")
                    .removeField("formattedAdditional2");

            // AdditionalResult bundles one value's set flag, type, float value and formatted text
            // into a single object.
            schema.create(AdditionalResult.class.getSimpleName())
                    .addField("isSet", boolean.class)
                    .addField("type", int.class)
                    .addField("value", float.class)
                    .addField("formattedValue", String.class);

            // Each of the five links points to its own AdditionalResult; object links are
            // nullable, so existing measurements start with no linked results.
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .addRealmObjectField("rt1", schema.get(AdditionalResult.class.getSimpleName()))
                    .addRealmObjectField("rt2", schema.get(AdditionalResult.class.getSimpleName()))
                    .addRealmObjectField("rt3", schema.get(AdditionalResult.class.getSimpleName()))
                    .addRealmObjectField("additional1", schema.get(AdditionalResult.class.getSimpleName()))
                    .addRealmObjectField("additional2", schema.get(AdditionalResult.class.getSimpleName()));

             oldVersion++;
        }

        // version 9
        if (oldVersion == 8) {
            // Both fields are primitive floats and therefore non-null.
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .addField("rcont", float.class)
                    .addField("rcontLimit", float.class);
            oldVersion++;
        }

        if (oldVersion == 9) {
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .addField("isRcontLimit", boolean.class);
            oldVersion++;
        }

        // version 11
        if (oldVersion == 10) {
            // renameField keeps stored values, so across this step and the next, a value stored as
            // isRcontLimit ends up in isLimitExceeded.
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .renameField("isRcontLimit", "isOverLimit")
                    .addField("isLimitEnabled", boolean.class);
            oldVersion++;
        }

        if (oldVersion == 11) {
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .renameField("isOverLimit", "isLimitExceeded");
            oldVersion++;
        }

        // Final step, reaching version 13; oldVersion is not incremented here because no later
        // block reads it.
        if (oldVersion == 12) {
            schema.get(MeasurementCurrentResult.class.getSimpleName())
                    .addField("isLimitValueNan", boolean.class);
        }

    }

}
