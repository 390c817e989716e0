/*
 * Writes one conductor's extended set of Result elements for a structure object. Each writeReport
 * call wraps the object's measurement values in an ExtendedSummary bound to the given conductor.
 * It then emits the formatted values in a fixed order through a private XmlResultWriter subclass
 * that shares the serializer. CableWriter calls it once per conductor, or only for the first
 * conductor when the cable code is 6.
 */
package app.xmlreport;

import android.content.Context;

import riso.report.RisoConductor;

import org.xmlpull.v1.XmlSerializer;

import pl.zalravik.db.models.StructureObject;

public class ExtendedReportWriter
{
    private StructureObject structureObject;
    private XmlSerializer serializer;
    /**
     * Created once in the constructor and reused for every writeReport call, so all results go to
     * the same serializer.
     */
    private XmlResultWriter writer;

    public ExtendedReportWriter(StructureObject structureObject, XmlSerializer serializer)
    {
        this.structureObject = structureObject;
        this.serializer = serializer;
        writer = new ExtendedResultWriter(structureObject, serializer);
    }

    public void writeReport(Context context, RisoConductor risoConductor)
    {
        // Built anew for each call because it is bound to the conductor. The measurement list
        // always comes from the object given to the constructor.
        ExtendedSummary publicMeasureDecorator = new ExtendedSummary(context.getApplicationContext(), risoConductor, structureObject.realmGet$measuresValues());
        // Only the R and U names carry the stripped label, as in "RL1PE" for "L1-PE". Every other
        // name repeats for each conductor, which is why the caller wraps each conductor in its own
        // element.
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
        writer.writeResult("LIMIT_I", publicMeasureDecorator.hasFlagB());
        writer.writeResult("ACDC", publicMeasureDecorator.getStatusLabel());
        writer.writeResult("HILE", publicMeasureDecorator.hasFlagD());
        writer.writeResult("NOISE", publicMeasureDecorator.hasFlagC());
        // BURN is the only result chosen by the conductor's target index rather than by a summary
        // code. It reads YES when that flag is set.
        writer.writeResult("BURN", publicMeasureDecorator.isFlagSet(risoConductor.getTargetIndex()) ? "YES" : "NO");
    }

    /**
     * Adds nothing to XmlResultWriter. It gives the abstract base class a concrete type to
     * instantiate.
     */
    private class ExtendedResultWriter extends XmlResultWriter
    {
        ExtendedResultWriter(StructureObject structureObject, XmlSerializer serializer)
        {
            super(structureObject, serializer);
        }
    }
}
