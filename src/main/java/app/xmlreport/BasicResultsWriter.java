/*
 * Writes eight Result elements with fixed names for one structure object. Each element holds text
 * formatted from that object's measurement values. writeBasicResults builds a private formatter
 * over the value list and passes each formatted string to the inherited writeResult, which wraps
 * it in a Result element on the shared serializer. The call order is the element order in the
 * output.
 */
package app.xmlreport;

import android.content.Context;

import app.measure3.BasicValueFormatter;

import io.realm.RealmList;

import org.xmlpull.v1.XmlSerializer;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.StructureObject;

public class BasicResultsWriter extends XmlResultWriter
{
    public BasicResultsWriter(StructureObject structureObject, XmlSerializer serializer)
    {
        super(structureObject, serializer);
    }

    public void writeBasicResults(Context context)
    {
        // The formatter reads this object's measurement values.
        BasicMeasures publicMeasureDecorator = new BasicMeasures(context, structureObject.realmGet$measuresValues());

        // None of these names carries a conductor suffix, so each call writes exactly these eight
        // names under whatever element the caller has open.
        writeResult("R", publicMeasureDecorator.formatR());
        writeResult("RF", publicMeasureDecorator.formatRf());
        writeResult("RR", publicMeasureDecorator.formatRr());
        writeResult("RA", publicMeasureDecorator.formatRa());
        writeResult("T", publicMeasureDecorator.formatTemperature());
        writeResult("LIMIT", publicMeasureDecorator.formatLimitExceeded());
        writeResult("NOISE", publicMeasureDecorator.formatNoise());
        writeResult("VERDICT", publicMeasureDecorator.getVerdict());
    }

    /**
     * Overrides three methods of BasicValueFormatter so that the limit, noise and verdict values
     * become report words.
     */
    private class BasicMeasures extends BasicValueFormatter
    {
        BasicMeasures(Context context, RealmList<MeasurementValue> measurementValues)
        {
            super(context, measurementValues);
        }

        @Override
        public String formatLimitExceeded()
        {
            // Only 0 under code 724 gives NO; any other integer, such as 2 or -1, gives YES.
            return getIntValue(724) == 0 ? "NO" : "YES";
        }

        @Override
        public String formatNoise()
        {
            return getIntValue(723) == 0 ? "NO" : "YES";
        }

        @Override
        public String getVerdict()
        {
            String verdict = "";
            // getIntValue(725) may be read up to three times. The values 1, 2 and 3 map to words,
            // and any other value, such as 0 or 4, falls through to "---".
            if (getIntValue(725) == 1)
            {
                verdict = "GOOD";
            }
            else if (getIntValue(725) == 2)
            {
                verdict = "BAD";
            }
            else if (getIntValue(725) == 3)
            {
                verdict = "UNDEFINED";
            }
            else
            {
                verdict = "---";
            }
            return verdict;
        }
    }

}
