/*
 * Looks up values by tag code in one measurement's value list and turns them into display texts.
 * find scans the list, and getIntValue and getFloatValue map a missing code to 0 and NaN. The
 * format methods map a missing or NaN value to "---" before any range table is consulted, while
 * subclasses choose the code and range table for each field.
 */
package app.measure3;

import android.content.Context;

import java.util.List;

import app.data.RangeFormatter;
import app.measure5.RangeEntry;
import app.measure5.TextPair;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.micmobile.R;

/**
 * Turns the stored value list of one measurement (one MeasurementValue per tag code) into texts.
 * A code that is not in the list, or holds NaN, shows as "---".
 */
public class BaseValueFormatter {

    /**
     * This text is shown for a missing code, a NaN value, an unknown verdict, and the fields that
     * no record stores.
     */
    static final String MISSING = "---";

    // codes every record carries (RisoBlockReader.readFixedFields, Riso2wReport, RcontReader)
    static final int CODE_CABLE = 192;
    static final int CODE_NOMINAL_VOLTAGE = 2045;
    static final int CODE_TIME = 2046;
    static final int CODE_LIMIT = 2049;
    static final int CODE_LIMIT_FLAG = 2036;
    static final int CODE_FAHRENHEIT = 6669;

    // positions in RisoConductor.getMainCodes()
    static final int MAIN_R = 0;
    static final int MAIN_IL = 1;
    static final int MAIN_C = 2;
    static final int MAIN_RT1 = 3;
    static final int MAIN_RT2 = 4;
    static final int MAIN_RT3 = 5;
    static final int MAIN_AB1 = 6;
    static final int MAIN_AB2 = 7;
    static final int MAIN_DAR = 8;
    static final int MAIN_PI = 9;
    static final int MAIN_T = 10;

    // positions in RisoConductor.getSummaryCodes()
    static final int SUMMARY_U = 0;
    static final int SUMMARY_VERDICT = 1;
    static final int SUMMARY_NOISE = 2;
    static final int SUMMARY_LIMIT_I = 3;
    static final int SUMMARY_HILE = 5;
    static final int SUMMARY_AC = 6;

    protected final Context context;
    /**
     * The list may be null, and find then treats every code as missing.
     */
    protected final List<MeasurementValue> values;

    public BaseValueFormatter(Context context, List<MeasurementValue> values) {
        this.context = context;
        this.values = values;
    }

    public static TextPair calculate(RangeEntry[] entries, float value) {
        return RangeFormatter.labelFor(entries, value);
    }

    /**
     * False for the texts labelFor gives when a value cannot be shown (NaN, below the first band).
     */
    public static boolean isValid(String text) {
        return text != null && !text.isEmpty() && !"error".equals(text) && !"UFL".equals(text);
    }

    /**
     * This is a linear scan, so when a code appears twice the first entry in list order wins.
     */
    protected MeasurementValue find(int code) {
        if (values == null) {
            return null;
        }
        for (MeasurementValue value : values) {
            if (value.realmGet$type() == code) {
                return value;
            }
        }
        return null;
    }

    protected int getIntValue(int code) {
        MeasurementValue value = find(code);
        // A missing code reads as 0, the same as a stored 0, and the long is narrowed to int.
        return value == null ? 0 : (int) value.realmGet$longValue();
    }

    protected float getFloatValue(int code) {
        MeasurementValue value = find(code);
        // Returning NaN for a missing code lets formatValue print "---" without a separate check.
        return value == null ? Float.NaN : (float) value.realmGet$floatValue();
    }

    protected String formatFloat(RangeEntry[] entries, int code) {
        return formatValue(entries, getFloatValue(code));
    }

    protected String formatInt(RangeEntry[] entries, int code) {
        // The explicit find check is needed because getIntValue would turn a missing code into 0
        // and print it as a real value.
        return find(code) == null ? MISSING : formatValue(entries, getIntValue(code));
    }

    protected String formatValue(RangeEntry[] entries, float value) {
        if (Float.isNaN(value)) {
            return MISSING;
        }
        TextPair pair = calculate(entries, value);
        // The two parts are joined with one space unless the second is null or empty. A pair
        // ("12", "V") gives "12 V", and a pair ("12", "") gives "12".
        return pair.second == null || pair.second.isEmpty() ? pair.first : pair.first + " " + pair.second;
    }

    /**
     * Temperature as a bare number with one decimal; the unit is given by isFahrenheit().
     */
    protected String formatTemperature(int code) {
        float value = getFloatValue(code);
        return Float.isNaN(value) ? MISSING : RangeFormatter.formatNumber(value, 1);
    }

    protected String formatFlag(int code) {
        if (find(code) == null) {
            return MISSING;
        }
        // Zero reads as no, and any nonzero value reads as yes.
        return context.getString(getIntValue(code) == 0 ? R.string.limit_no : R.string.limit_yes);
    }

    protected String formatVerdict(int code) {
        // A missing code reads as 0 and so falls to the default.
        switch (getIntValue(code)) {
            case 1:
                return context.getString(R.string.verdict_good);
            case 2:
                return context.getString(R.string.verdict_bad);
            case 3:
                return context.getString(R.string.verdict_undefined);
            default:
                return MISSING;
        }
    }

    protected String formatAcDc(int code) {
        if (find(code) == null) {
            return MISSING;
        }
        // Zero is DC, and any nonzero value is AC.
        return getIntValue(code) == 0 ? "DC" : "AC";
    }

    protected int getCableCode() {
        return getIntValue(CODE_CABLE);
    }

    public boolean isFahrenheit() {
        // A missing code reads as 0, so the answer is false.
        return getIntValue(CODE_FAHRENHEIT) != 0;
    }
}
