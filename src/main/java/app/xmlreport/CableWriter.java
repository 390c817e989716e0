/*
 * Writes one cable measurement's results in the extended layout, one conductor at a time. The
 * first measurement value of type 192 supplies the cable code, and CableType resolves that code to
 * its conductors. For code 6, the first conductor's results are written with no wrapper. For any
 * other code, the open element gets a cableType attribute and each conductor's
 * ExtendedReportWriter output goes inside its own element named after the conductor label.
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

public class CableWriter extends XmlResultWriter
{
    private final String namespace;
    private final String tagName;

    public CableWriter(StructureObject structureObject, XmlSerializer serializer, String namespace,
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
        // Any further type-192 values are ignored. An object with none fails at get(0).
        List<MeasurementValue> cableEntries = CollectionUtils.filter(structureObject.realmGet$measuresValues(), m -> isCableEntry(m));

        int cableCode = (int) cableEntries.get(0).realmGet$longValue();
        CableType cableType = CableType.fromCode(cableCode);

        // cable code 6: results of the first conductor only, without per-conductor tags
        if (cableType.getCableCode() == 6)
        {
            ExtendedReportWriter extendedWriter = new ExtendedReportWriter(structureObject, serializer);
            extendedWriter.writeReport(ctx, cableType.getConductors()[0]);
        }
        else
        {
            // This must come before any child tag, since the serializer attaches attributes only
            // to a start tag that is still open.
            serializer.attribute(namespace, "cableType", MeasureTypeText.getShortWireLabel(
                    ctx.getApplicationContext(), cableCode));

            // A single writer is enough, because writeReport builds a new ExtendedSummary for each
            // conductor passed in.
            ExtendedReportWriter extendedWriter = new ExtendedReportWriter(structureObject, serializer);

            for (RisoConductor risoConductor : cableType.getConductors())
            {
                // For example, "L2-N" becomes "L2N", which goes in the name attribute of the
                // conductor's element.
                String channel = risoConductor.getLabel().replace("-", "");

                serializer.startTag(namespace, tagName);
                serializer.attribute(namespace, "name", channel);
                extendedWriter.writeReport(ctx, risoConductor);
                serializer.endTag(namespace, tagName);
            }
        }
    }
}
