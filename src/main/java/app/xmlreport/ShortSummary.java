/*
 * Formatter keyed only by fixed codes, not by a conductor's summary codes. SimpleReportWriter
 * builds it just to test whether a short cable type text exists.
 */
package app.xmlreport;

import android.content.Context;

import io.realm.RealmList;

import pl.zalravik.db.models.MeasurementValue;

import app.measure3.MultiRangeValueFormatter;

public class ShortSummary extends MultiRangeValueFormatter
{
    /**
     * The constructor is package-private, so only classes in app.xmlreport can create this
     * formatter.
     */
    ShortSummary(Context context, RealmList<MeasurementValue> measurementValues)
    {
        super(context, measurementValues);
    }

    @Override
    public String hasFlagA()
    {
        return getIntValue(724) == 0 ? "NO" : "YES";
    }

    @Override
    public String hasFlagB()
    {
        return getIntValue(2037) == 0 ? "NO" : "YES";
    }

    @Override
    public String hasFlagC()
    {
        return getIntValue(723) == 0 ? "NO" : "YES";
    }

    @Override
    public String getVerdictText()
    {
        // 725 equal to 1, 2 or 3 gives GOOD, BAD or UNDEFINED. Any other value gives "---".
        return getIntValue(725) == 1 ? "GOOD" : getIntValue(725) == 2 ? "BAD" : getIntValue(725) == 3 ? "UNDEFINED" : "---";
    }

    @Override
    public String getStatusLabel()
    {
        // Code 2039 at 0 reads DC, and any other value reads AC.
        return getIntValue(2039) == 0 ? "DC" : "AC";
    }

    @Override
    public String hasFlagE()
    {
        return getIntValue(2038) == 0 ? "NO" : "YES";
    }
}
