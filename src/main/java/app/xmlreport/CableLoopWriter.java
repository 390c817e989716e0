/*
 * Writes one cable measurement's results in the summary layout, including verdict and limit words,
 * one conductor at a time. The cable code comes from the first measurement value of type 192. For
 * code 6, only the first conductor's results go directly into the current element. For any other
 * code, the current element gets a short cable label and each conductor gets its own caller-named
 * child element holding SummaryReportWriter's results.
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

public class CableLoopWriter extends XmlResultWriter
{
    private final String namespace;
    private final String tagName;

    public CableLoopWriter(StructureObject structureObject, XmlSerializer serializer, String namespace,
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
        // get(0) assumes at least one value of type 192. With none, the filtered list is empty and
        // the call throws.
        List<MeasurementValue> cableEntries = CollectionUtils.filter(structureObject.realmGet$measuresValues(), m -> isCableEntry(m));

        int cableCode = (int) cableEntries.get(0).realmGet$longValue();
        CableType cableType = CableType.fromCode(cableCode);

        // cable code 6: results of the first conductor only, without per-conductor tags
        if (cableType.getCableCode() == 6)
        {
            SummaryReportWriter reportWriter = new SummaryReportWriter(structureObject, serializer);
            reportWriter.writeReport(ctx, cableType.getConductors()[0]);
        }
        else
        {
            // The serializer accepts attributes only while the current start tag is still open, so
            // this call must come before the per-conductor start tags.
            serializer.attribute(namespace, "cableType", MeasureTypeText.getShortWireLabel(
                    ctx.getApplicationContext(), cableCode));

            // The writer is shared across the loop, and each conductor still gets its own
            // MeasurementSummary inside writeReport.
            SummaryReportWriter reportWriter = new SummaryReportWriter(structureObject, serializer);

            for (RisoConductor risoConductor : cableType.getConductors())
            {
                // Hyphens are removed, so "L1-PE" becomes "L1PE". The same stripped label also
                // suffixes the R and U results inside the element.
                String channel = risoConductor.getLabel().replace("-", "");

                serializer.startTag(namespace, tagName);
                serializer.attribute(namespace, "name", channel);
                reportWriter.writeReport(ctx, risoConductor);
                serializer.endTag(namespace, tagName);
            }
        }
    }
}
