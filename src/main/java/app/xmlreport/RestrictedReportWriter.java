/*
 * Writes one conductor's results for a single step object in a reduced layout, with no LIMIT,
 * VERDICT, RA or BURN entries. Each writeReport call wraps the object's measurement values in a
 * RestrictedSummary for the given conductor. It writes the formatted values in a fixed order
 * through a private concrete subclass of XmlResultWriter that shares the serializer. StepWriter
 * creates one of these per step and calls it once per conductor.
 */
package app.xmlreport;

import android.content.Context;

import riso.report.RisoConductor;

import org.xmlpull.v1.XmlSerializer;

import pl.zalravik.db.models.StructureObject;

public class RestrictedReportWriter
{
    private StructureObject structureObject;
    private XmlSerializer serializer;
    /**
     * Built once in the constructor, so every result of this writer reaches the same serializer.
     */
    private XmlResultWriter writer;

    public RestrictedReportWriter(StructureObject structureObject, XmlSerializer serializer)
    {
        this.structureObject = structureObject;
        this.serializer = serializer;
        writer = new RestrictedResultWriter(structureObject, serializer);
    }

    public void writeReport(Context context, RisoConductor risoConductor)
    {
        // A new formatter per call binds the given conductor. The measurement values always come
        // from the step object given to the constructor.
        RestrictedSummary publicMeasureDecorator = new RestrictedSummary(context.getApplicationContext(), risoConductor, structureObject.realmGet$measuresValues());
        // The stripped label, for example "L1PE" from "L1-PE", suffixes only the R and U names.
        // The remaining names repeat for every conductor and rely on the caller's wrapper element.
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
        writer.writeResult("Ab1", publicMeasureDecorator.getRatioAText());
        writer.writeResult("Ab2", publicMeasureDecorator.getRatioBText());
        writer.writeResult("DAR", publicMeasureDecorator.formatDar());
        writer.writeResult("PI", publicMeasureDecorator.formatPi());
        writer.writeResult("CX", publicMeasureDecorator.formatCx());
        // This writer calls only the flag methods that RestrictedSummary supports. Adding LIMIT or
        // VERDICT here would reach methods that throw IllegalStateException.
        writer.writeResult("LIMIT_I", publicMeasureDecorator.hasFlagB());
        writer.writeResult("ACDC", publicMeasureDecorator.getStatusLabel());
        writer.writeResult("HILE", publicMeasureDecorator.hasFlagD());
        writer.writeResult("NOISE", publicMeasureDecorator.hasFlagC());
    }

    /**
     * Exists only to give the abstract XmlResultWriter a concrete type to instantiate.
     */
    private class RestrictedResultWriter extends XmlResultWriter
    {
        RestrictedResultWriter(StructureObject structureObject, XmlSerializer serializer)
        {
            super(structureObject, serializer);
        }
    }

}
