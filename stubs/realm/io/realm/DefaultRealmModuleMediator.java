// Stand-in for the list of model classes that Realm's annotation processor generates for the app, see README
package io.realm;

import java.util.Arrays;
import java.util.List;

import pl.zalravik.db.models.AdditionalResult;
import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.PairedMeter;
import pl.zalravik.db.models.StructureObject;

final class DefaultRealmModuleMediator {

    static final List<Class<? extends RealmObject>> MODEL_CLASSES = Arrays.asList(
            AdditionalResult.class, Attachment.class, MeasurementCurrentResult.class, MeasurementValue.class,
            MeterPackage.class, PairedMeter.class, StructureObject.class);

    private DefaultRealmModuleMediator() {
    }
}
