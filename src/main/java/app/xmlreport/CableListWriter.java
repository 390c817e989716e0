/*
 * Writes one cable measurement's results in the simple report layout, one conductor at a time.
 * writeCables reads the cable code from the first measurement value of type 192 and turns it into
 * a CableType. For code 6 it writes the first conductor's results straight into the current
 * element. For any other code it labels the current element and adds one caller-named child per
 * conductor, so that each conductor's Result names stay apart.
 */
package app.xmlreport;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import riso.report.CableType;
import riso.report.RisoConductor;

import org.xmlpull.v1.XmlSerializer;

import app.measure4.MeasureTypeText;
import app.util.CollectionUtils;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.StructureObject;

public class CableListWriter extends XmlResultWriter
{
    private final String namespace;
    private final String tagName;

    public CableListWriter(StructureObject structureObject, XmlSerializer serializer, String namespace,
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

    public void writeCables(Context ctx) throws IOException
    {
        // Only the first matching entry counts. If no value has type 192, get(0) on the empty list
        // throws.
        List<MeasurementValue> cableEntries = CollectionUtils.filter(structureObject.realmGet$measuresValues(), m -> isCableEntry(m));

        int cableCode = (int) cableEntries.get(0).realmGet$longValue();
        CableType cableType = CableType.fromCode(cableCode);

        // cable code 6: results of the first conductor only, without per-conductor tags
        if (cableType.getCableCode() == 6)
        {
            SimpleReportWriter reportWriter = new SimpleReportWriter(structureObject, serializer);
            reportWriter.writeReport(ctx, cableType.getConductors()[0]);
        }
        else
        {
            // This attribute goes on the element the caller left open, so it has to come before
            // the first child tag below.
            serializer.attribute(namespace, "cableType", MeasureTypeText.getShortWireLabel(
                    ctx.getApplicationContext(), cableCode));

            // One writer serves all conductors, because each writeReport call builds a fresh
            // formatter for the conductor it is given.
            SimpleReportWriter reportWriter = new SimpleReportWriter(structureObject, serializer);

            for (RisoConductor risoConductor : cableType.getConductors())
            {
                // A label such as "L1-PE" becomes the name "L1PE", which matches the suffix
                // SimpleReportWriter puts on its R and U results.
                String channel = risoConductor.getLabel().replace("-", "");

                serializer.startTag(namespace, tagName);
                serializer.attribute(namespace, "name", channel);
                reportWriter.writeReport(ctx, risoConductor);
                serializer.endTag(namespace, tagName);
            }
        }
    }
}
