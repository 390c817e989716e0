/*
 * Writes one conductor's full summary results for a structure object, including range limit, LIMIT
 * and VERDICT entries. Each writeReport call wraps the object's measurement values in a
 * MeasurementSummary bound to the given conductor. It then emits the values in a fixed order
 * through a private concrete subclass of XmlResultWriter that shares the serializer.
 * CableLoopWriter calls it once per conductor, or only for the first conductor when the cable code
 * is 6.
 */
package app.xmlreport;

import android.content.Context;

import riso.report.RisoConductor;

import org.xmlpull.v1.XmlSerializer;

import pl.zalravik.db.models.StructureObject;

public class SummaryReportWriter
{
    private StructureObject structureObject;
    private XmlSerializer serializer;
    /**
     * Created once in the constructor, so all writeReport calls write to the same serializer.
     */
    private XmlResultWriter writer;

    public SummaryReportWriter(StructureObject structureObject, XmlSerializer serializer)
    {
        this.structureObject = structureObject;
        this.serializer = serializer;
        writer = new SummaryResultWriter(structureObject, serializer);
    }

    public void writeReport(Context context, RisoConductor risoConductor)
    {
        // A new formatter per call binds the given conductor, while the measurement list stays
        // that of the constructor's object.
        MeasurementSummary publicMeasureDecorator = new MeasurementSummary(context.getApplicationContext(), risoConductor, structureObject.realmGet$measuresValues());
        // For example, "L1-PE" becomes "L1PE" and gives the names RL1PE and UL1PE. All later names
        // are the same for every conductor.
        String channel = risoConductor.getLabel().replace("-","");
        writer.writeResult("R" + channel, publicMeasureDecorator.formatBaseRange());
        writer.writeResult("U" + channel, publicMeasureDecorator.formatIsoVoltage());
        writer.writeResult("IL", publicMeasureDecorator.formatLeakageCurrent());
        writer.writeResult("C", publicMeasureDecorator.formatCapacitance());
        writer.writeResult("UN", publicMeasureDecorator.formatNominalVoltage());
        writer.writeResult("Rt1", publicMeasureDecorator.formatFirstValue());
        writer.writeResult("Rt2", publicMeasureDecorator.formatSecondValue());
        writer.writeResult("Rt3", publicMeasureDecorator.formatThirdValue());
        writer.writeResult("TC", publicMeasureDecorator.formatTc());
        writer.writeResult("Un", publicMeasureDecorator.formatUn());
        writer.writeResult("T", publicMeasureDecorator.formatTemperature());
        writer.writeResult("L", publicMeasureDecorator.formatInductance());
        writer.writeResult("tn", publicMeasureDecorator.formatMeasurementTime());
        // RA uses formatRangeLimit. RestrictedSummary throws for that method, so it could not
        // replace MeasurementSummary here.
        writer.writeResult("RA", publicMeasureDecorator.formatRangeLimit());
        writer.writeResult("Ab1", publicMeasureDecorator.getRatioAText());
        writer.writeResult("Ab2", publicMeasureDecorator.getRatioBText());
        writer.writeResult("DAR", publicMeasureDecorator.formatDar());
        writer.writeResult("PI", publicMeasureDecorator.formatPi());
        writer.writeResult("CX", publicMeasureDecorator.formatCx());
        writer.writeResult("LIMIT_I", publicMeasureDecorator.hasFlagB());
        writer.writeResult("ACDC", publicMeasureDecorator.getStatusLabel());
        writer.writeResult("HILE", publicMeasureDecorator.hasFlagD());
        // LIMIT comes from the fixed code 2036, while LIMIT_I above comes from summary index 3 of
        // the conductor.
        writer.writeResult("LIMIT", publicMeasureDecorator.hasFlagA());
        writer.writeResult("NOISE", publicMeasureDecorator.hasFlagC());
        // Writes GOOD, BAD or UNDEFINED for verdicts 1 to 3 and "---" for anything else.
        writer.writeResult("VERDICT", publicMeasureDecorator.getVerdictByType());
    }

    private class SummaryResultWriter extends XmlResultWriter
    {
        SummaryResultWriter(StructureObject structureObject, XmlSerializer serializer)
        {
            super(structureObject, serializer);
        }
    }
}
