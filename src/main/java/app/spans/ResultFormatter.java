package app.spans;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import chart.config.ChartSeriesConfig;
import pl.zalravik.db.models.MeasurementCurrentResult;

@SuppressWarnings("WeakerAccess")
public abstract class ResultFormatter {
    /**
     * Holds the formatter, value source and colors for the value, the left axis and the right
     * axis. Subclasses read from all of them.
     */
    protected final ChartSeriesConfig config;

    public ResultFormatter(ChartSeriesConfig chartSeriesConfig) {
        this.config = chartSeriesConfig;
    }

    /**
     * Adds a ≥ prefix when the reading is over range, then formats with the left-axis formatter.
     * formatRight does the same with the right axis.
     */
    protected String formatLeft(float value, boolean overRange) {
        return  (overRange ? "\u2265" : "") +
                config.leftAxis.valueFormatter.getFormattedValue(value, null);
    }

    protected String formatRight(float value, boolean overRange) {
        return  (overRange ? "\u2265" : "") +
                config.rightAxis.valueFormatter.getFormattedValue(value, null);
    }

    protected String formatPrimary(float value) {
        return config.valueConfig.formatter.getFormattedValue(value, null);
    }

    // Colors the first occurrence of the given line in the spannable text
    public void colorize(Spannable spannable, String line, int color){
        // The line must occur in the text. If it doesn't, indexOf returns -1 and setSpan rejects
        // that span.
        int lastIndexOf = spannable.toString().indexOf(line);

        spannable.setSpan(
                new ForegroundColorSpan(color),
                lastIndexOf,
                lastIndexOf + line.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public abstract Spannable buildText(MeasurementCurrentResult result);
}
