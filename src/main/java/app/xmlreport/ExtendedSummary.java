/*
 * Converts a conductor's summary values in a measurement list into report words for the extended
 * layout. Each method reads an integer with getIntValue, keyed either by the fixed code 2036 or by
 * one entry of the bound conductor's summary-code array. It then maps 0 to NO or DC, maps any
 * other value to YES or AC, and maps verdicts 1 to 3 to words.
 */
package app.xmlreport;

import android.content.Context;

import app.measure3.ExtendedValueFormatter;

import io.realm.RealmList;

import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

public class ExtendedSummary extends ExtendedValueFormatter
{
    public ExtendedSummary(Context context, RisoConductor conductor, RealmList<MeasurementValue> measurementValues)
    {
        super(context, conductor, measurementValues);
    }

    @Override
    public String hasFlagA()
    {
        return getIntValue(2036) == 0 ? "NO" : "YES";
    }

    @Override
    public String hasFlagB()
    {
        // ExtendedReportWriter writes index 3 of the summary codes as LIMIT_I, index 2 as NOISE,
        // index 5 as HILE and index 6 as ACDC.
        return getIntValue(measuredConductor.getSummaryCodes()[3]) == 0 ? "NO" : "YES";
    }

    @Override
    public String hasFlagC()
    {
        return getIntValue(measuredConductor.getSummaryCodes()[2]) == 0 ? "NO" : "YES";
    }

    @Override
    public String getVerdictByType()
    {
        String verdict = "";
        // The verdict index may be read up to three times. Values 1, 2 and 3 become GOOD, BAD and
        // UNDEFINED, and anything else, 0 included, becomes "---".
        if (getIntValue(measuredConductor.getSummaryCodes()[1]) == 1)
        {
            verdict = "GOOD";
        }
        else if (getIntValue(measuredConductor.getSummaryCodes()[1]) == 2)
        {
            verdict = "BAD";
        }
        else if (getIntValue(measuredConductor.getSummaryCodes()[1]) == 3)
        {
            verdict = "UNDEFINED";
        }
        else
        {
            verdict = "---";
        }
        return verdict;
    }

    @Override
    public int getVerdictCode()
    {
        // Returns the raw integer from the same index that getVerdictByType maps to words.
        return getIntValue(measuredConductor.getSummaryCodes()[1]);
    }

    @Override
    public String getStatusLabel()
    {
        return getIntValue(measuredConductor.getSummaryCodes()[6]) == 0 ? "DC" : "AC";
    }

    @Override
    public String hasFlagD()
    {
        return getIntValue(measuredConductor.getSummaryCodes()[5]) == 0 ? "NO" : "YES";
    }
}
