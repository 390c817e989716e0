/*
 * Writes a series of measurement steps. Each step becomes an SvStep element with its step number
 * and its time in whole seconds, followed by restricted results. The cable type comes from the
 * first sub-object's type-192 value and is applied to every step. Every sub-object, the first one
 * included, is then read as a step whose number comes from its type-6687 value. For cable code 6
 * each step holds the first conductor's results directly. Otherwise the open element gets a
 * cableType attribute, and each step nests one caller-named element per conductor.
 */
package app.xmlreport;

import android.content.Context;

import io.realm.RealmList;

import java.io.IOException;
import java.util.List;

import riso.report.CableType;
import riso.report.RisoConductor;

import org.xmlpull.v1.XmlSerializer;

import app.measure4.MeasureTypeText;
import app.util.CollectionUtils;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.StructureObject;

public class StepWriter extends XmlResultWriter
{
    private final String namespace;
    private final String tagName;

    public StepWriter(StructureObject structureObject, XmlSerializer serializer, String namespace,
            String tagName)
    {
        super(structureObject, serializer);
        this.namespace = namespace;
        this.tagName = tagName;
    }

    private static boolean isCableEntry(MeasurementValue measurementValue)
    {
        return measurementValue.realmGet$type() == 192;
    }

    private static boolean isStepNumberEntry(MeasurementValue measurementValue)
    {
        return measurementValue.realmGet$type() == 6687;
    }

    public void writeSteps(Context ctx) throws IOException
    {
        // Requires at least one sub-object. That first object decides the cable type for all the
        // steps written below.
        StructureObject cableObject = structureObject.realmGet$subObjects().get(0);
        // Only the first type-192 value is used. If there is none, get(0) on the empty list
        // throws.
        List<MeasurementValue> cableEntries = CollectionUtils.filter(cableObject.realmGet$measuresValues(), m -> isCableEntry(m));

        int cableCode = (int) cableEntries.get(0).realmGet$longValue();
        CableType cableType = CableType.fromCode(cableCode);

        // cable code 6: results of the first conductor only, without per-conductor tags
        if (cableType.getCableCode() == 6)
        {
            RealmList<StructureObject> values = structureObject.realmGet$subObjects();

            for (StructureObject stepObject : values)
            {
                List<MeasurementValue> value = CollectionUtils.filter(stepObject.realmGet$measuresValues(), m -> isStepNumberEntry(m));

                // Only the first type-6687 value is read, and a step without one fails at get(0).
                // The long value is cast to int.
                int stepNumber = (int) value.get(0).realmGet$longValue();
                serializer.startTag(namespace, "SvStep");
                serializer.attribute(namespace, "number", "" + stepNumber);
                // getTime() divided by 1000 uses integer division, so 1234567 becomes "1234". The
                // empty-string prefix turns the number into attribute text.
                serializer.attribute(namespace, "date", "" + stepObject.realmGet$measureDate().getTime()/1000);

                // A new writer is created for each step because the writer is bound to that step's
                // object, not to the parent.
                RestrictedReportWriter reportWriter = new RestrictedReportWriter(stepObject, serializer);
                reportWriter.writeReport(ctx, cableType.getConductors()[0]);

                serializer.endTag(namespace, "SvStep");
            }
        }
        else
        {
            // Written before the first SvStep tag, because the serializer accepts attributes only
            // while the current start tag is still open.
            serializer.attribute(namespace, "cableType", MeasureTypeText.getShortWireLabel(
                    ctx.getApplicationContext(), cableCode));

            RealmList<StructureObject> values = structureObject.realmGet$subObjects();

            for (StructureObject stepObject : values)
            {
                // Same step-number lookup as in the code-6 branch. A step without a type-6687
                // value fails here too.
                List<MeasurementValue> value =  CollectionUtils.filter(stepObject.realmGet$measuresValues(), m -> isStepNumberEntry(m));

                int stepNumber = (int) value.get(0).realmGet$longValue();

                serializer.startTag(namespace, "SvStep");
                serializer.attribute(namespace, "number", "" + stepNumber);
                serializer.attribute(namespace, "date", "" + stepObject.realmGet$measureDate().getTime()/1000);

                // One writer per step is shared by that step's conductors, and each writeReport
                // call builds its own formatter.
                RestrictedReportWriter reportWriter = new RestrictedReportWriter(stepObject, serializer);

                for (RisoConductor risoConductor : cableType.getConductors())
                {
                    // For example, "L1-PE" gives the element name attribute "L1PE".
                    String channel = risoConductor.getLabel().replace("-", "");

                    serializer.startTag(namespace, tagName);
                    serializer.attribute(namespace, "name", channel);
                    reportWriter.writeReport(ctx, risoConductor);
                    serializer.endTag(namespace, tagName);
                }
                // Closes the step only after all conductor elements, so each SvStep contains every
                // conductor's results for that step.
                serializer.endTag(namespace, "SvStep");
            }
        }
    }
}
