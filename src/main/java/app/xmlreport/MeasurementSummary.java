/*
 * Converts summary values in a measurement list into report words for SummaryReportWriter. Most
 * lookups go through the bound conductor's summary-code array, so each conductor reads its own
 * entries. The LIMIT flag instead uses the fixed code 2036. Zero maps to NO or DC, nonzero maps to
 * YES or AC, and verdicts 1 to 3 map to words.
 */
package app.xmlreport;

import android.content.Context;

import app.measure3.RangeValueFormatter;

import io.realm.RealmList;

import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

public class MeasurementSummary extends RangeValueFormatter
{
    public MeasurementSummary(Context context, RisoConductor conductor, RealmList<MeasurementValue> measurementValues)
    {
        super(context, conductor, measurementValues);
    }

    @Override
    public String hasFlagA()
    {
        // Code 2036 does not depend on the conductor, so the LIMIT result is the same in every
        // conductor element of one cable.
        return getIntValue(2036) == 0 ? "NO" : "YES";
    }

    @Override
    public String hasFlagB()
    {
        // Summary index 3 is written as LIMIT_I and index 2 as NOISE.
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
        // 1 gives GOOD, 2 gives BAD and 3 gives UNDEFINED. Any other value, for example 0, gives
        // "---" in the VERDICT result.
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
        // Returns the unmapped verdict integer from summary index 1.
        return getIntValue(measuredConductor.getSummaryCodes()[1]);
    }

    @Override
    public String getStatusLabel()
    {
        // Summary index 6 is written as ACDC, with 0 meaning DC. Index 5 below is written as HILE.
        return getIntValue(measuredConductor.getSummaryCodes()[6]) == 0 ? "DC" : "AC";
    }

    @Override
    public String hasFlagD()
    {
        return getIntValue(measuredConductor.getSummaryCodes()[5]) == 0 ? "NO" : "YES";
    }
}
