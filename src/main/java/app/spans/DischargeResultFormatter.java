package app.spans;

import android.text.Spannable;
import android.text.SpannableString;

import chart.config.ChartSeriesConfig;
import pl.zalravik.db.models.MeasurementCurrentResult;

public class DischargeResultFormatter extends ResultFormatter {
    public DischargeResultFormatter(ChartSeriesConfig chartSeriesConfig) {
        super(chartSeriesConfig);
    }

    @Override
    public Spannable buildText(MeasurementCurrentResult result) {
        float value     = config.valueConfig.xSource.getValue(result, 0);
        float limit     = config.leftAxis.lineMode.getValue(result, 0);
        // The time bound comes from the right axis and is formatted and colored with that axis's
        // settings.
        float limitTime = config.rightAxis.lineMode.getValue(result, 0);

        // The trailing colon separates the value from the bounds on the next line.
        String valueStr     = formatPrimary(value) + ":";
        String limitStr     = formatBound(limit, config.leftAxis.lineMode.isOverRange(result, 0));
        String timeStr      = formatBoundOther(limitTime, config.rightAxis.lineMode.isOverRange(result, 0));

        Spannable spannableString;

        // discharge results given in ohms leave out the left-axis value
        if (result.isDischarge() && limitStr.contains("\u2126")) {
            // limitStr is absent from this text, so only the else branch colors it. colorize needs
            // its line to be present.
            spannableString = new SpannableString(String.format("%s\n%s", valueStr, timeStr));
        }
        else {
            spannableString = new SpannableString(
                    String.format("%s\n%s %s", valueStr, limitStr, timeStr));

            colorize(spannableString, limitStr, config.leftAxis.colors[0]);
        }
        // This runs in both branches, because valueStr and timeStr appear in either layout.
        colorize(spannableString, valueStr, config.valueConfig.color);
        colorize(spannableString, timeStr, config.rightAxis.colors[0]);

        return spannableString;
    }

}
