/*
 * Converts a conductor's summary values into report words for the simple layout. Most methods read
 * an integer with getIntValue at an index of the bound conductor's summary-code array, so each
 * conductor reads its own entries. hasFlagA instead uses the fixed code 2036. Zero maps to NO or
 * DC, and verdicts 1 to 3 map to words.
 */
package app.xmlreport;

import android.content.Context;

import app.measure3.DeviceValueFormatter;

import io.realm.RealmList;

import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

public class SimpleSummary extends DeviceValueFormatter
{
    public SimpleSummary(Context context, RisoConductor conductor, RealmList<MeasurementValue> measurementValues)
    {
        super(context, conductor, measurementValues);
    }

    @Override
    public String hasFlagA()
    {
        // Fixed code 2036 does not depend on the conductor, so the result is the same for every
        // conductor.
        return getIntValue(2036) == 0 ? "NO" : "YES";
    }

    @Override
    public String hasFlagB()
    {
        // SimpleReportWriter writes summary index 3 as LIMIT_I, index 2 as NOISE, index 5 as HILE
        // and index 6 as ACDC.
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
        // The verdict integer may be read up to three times. 1, 2 and 3 give GOOD, BAD and
        // UNDEFINED, and anything else, such as 0, gives "---".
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
        // Returns the unmapped value at summary index 1, the same value getVerdictByType turns
        // into words.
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
