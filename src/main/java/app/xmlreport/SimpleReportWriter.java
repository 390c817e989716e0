/*
 * Writes one conductor's results in the simple layout, starting with a DD entry. Each writeReport
 * call builds two formatters over the same measurement list. ShortSummary is not tied to a
 * conductor and only decides whether DD gets a conductor suffix. SimpleSummary is bound to the
 * given conductor and supplies every other value. All results go through a private concrete
 * subclass of XmlResultWriter that shares the serializer. CableListWriter calls this once per
 * conductor.
 */
package app.xmlreport;

import android.content.Context;
import android.text.TextUtils;

import riso.report.RisoConductor;

import org.xmlpull.v1.XmlSerializer;

import app.measure3.MultiRangeValueFormatter;

import pl.zalravik.db.models.StructureObject;

public class SimpleReportWriter
{
    private StructureObject structureObject;
    private XmlSerializer serializer;
    private XmlResultWriter writer;

    public SimpleReportWriter(StructureObject structureObject, XmlSerializer serializer)
    {
        this.structureObject = structureObject;
        this.serializer = serializer;
        // The single result writer is created here and reused by every writeReport call.
        writer = new SimpleResultWriter(structureObject, serializer);
    }

    public void writeReport(Context context, RisoConductor risoConductor)
    {
        // Used only for the cable-type test below. None of its values is written.
        MultiRangeValueFormatter publicFlags = new ShortSummary(context.getApplicationContext(), structureObject.realmGet$measuresValues());
        SimpleSummary publicMeasureDecorator = new SimpleSummary(context.getApplicationContext(), risoConductor, structureObject.realmGet$measuresValues());
        String channel = risoConductor.getLabel().replace("-","");
        // TextUtils.isEmpty is true for null or "". Without a short cable type the result is named
        // plain DD; otherwise it gets the channel suffix, for example DDL1PE for label "L1-PE".
        if (TextUtils.isEmpty(publicFlags.formatShortCableType()))
        {
            writer.writeResult("DD", publicMeasureDecorator.formatDeviceValue());
        }
        else
        {
            writer.writeResult("DD" + channel, publicMeasureDecorator.formatDeviceValue());
        }
        // R and U always carry the stripped label, whichever way the DD branch went.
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
        // L is always the fixed text "---"; the formatter is not consulted for it.
        writer.writeResult("L", "---");
        writer.writeResult("tn", publicMeasureDecorator.formatMeasurementTime());
        writer.writeResult("Ab1", publicMeasureDecorator.getRatioAText());
        writer.writeResult("Ab2", publicMeasureDecorator.getRatioBText());
        writer.writeResult("DAR", publicMeasureDecorator.formatDar());
        writer.writeResult("PI", publicMeasureDecorator.formatPi());
        writer.writeResult("CX", publicMeasureDecorator.formatCx());
        // The flag results read the conductor's summary codes through SimpleSummary.
        writer.writeResult("LIMIT_I", publicMeasureDecorator.hasFlagB());
        writer.writeResult("ACDC", publicMeasureDecorator.getStatusLabel());
        writer.writeResult("HILE", publicMeasureDecorator.hasFlagD());
        writer.writeResult("NOISE", publicMeasureDecorator.hasFlagC());
    }

    /**
     * Exists only to give the abstract XmlResultWriter a concrete type to instantiate.
     */
    private class SimpleResultWriter extends XmlResultWriter
    {
        SimpleResultWriter(StructureObject structureObject, XmlSerializer serializer)
        {
            super(structureObject, serializer);
        }
    }
}
