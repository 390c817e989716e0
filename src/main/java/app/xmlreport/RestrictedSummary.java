/*
 * Formatter for step results that supports only the summary lookups RestrictedReportWriter needs.
 * Supported methods read an integer from the conductor's summary-code array and map 0 to NO or DC.
 * hasFlagA, formatRangeLimit, getVerdictByType and getVerdictCode throw IllegalStateException.
 */
package app.xmlreport;

import android.content.Context;

import app.measure3.RangeValueFormatter;

import io.realm.RealmList;

import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

public class RestrictedSummary extends RangeValueFormatter
{
    /**
     * Stores the constructor's conductor. The summary-code lookups below read this field rather
     * than an inherited one.
     */
    private final RisoConductor conductor;

    public RestrictedSummary(Context context, RisoConductor conductor, RealmList<MeasurementValue> measurementValues)
    {
        super(context, conductor, measurementValues);

        this.conductor = conductor;
    }

    @Override
    public String hasFlagA()
    {
        // Throws unconditionally, like the range-limit and verdict methods. Any new caller must
        // avoid all four.
        throw new IllegalStateException("Not supported!");
    }

    @Override
    public String hasFlagB()
    {
        // Summary index 3 backs LIMIT_I and index 2 backs NOISE. A value of 0 gives NO and
        // anything else gives YES.
        return getIntValue(conductor.getSummaryCodes()[3]) == 0 ? "NO" : "YES";
    }

    @Override
    public String hasFlagC()
    {
        return getIntValue(conductor.getSummaryCodes()[2]) == 0 ? "NO" : "YES";
    }

    @Override
    public String formatRangeLimit()
    {
        throw new IllegalStateException("Not supported!");
    }

    @Override
    public String getVerdictByType()
    {
        throw new IllegalStateException("Not supported!");
    }

    @Override
    public int getVerdictCode()
    {
        throw new IllegalStateException("Not supported!");
    }

    @Override
    public String getStatusLabel()
    {
        // Index 6 is written as ACDC, with 0 meaning DC. Index 5, used below, is written as HILE.
        return getIntValue(conductor.getSummaryCodes()[6]) == 0 ? "DC" : "AC";
    }

    @Override
    public String hasFlagD()
    {
        return getIntValue(conductor.getSummaryCodes()[5]) == 0 ? "NO" : "YES";
    }
}
