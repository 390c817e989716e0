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
        float leftValue = config.leftAxis.lineMode.getValue(result, 0);
        // The right-axis value is formatted and colored with that axis's settings.
        float rightValue = config.rightAxis.lineMode.getValue(result, 0);

        // The trailing colon separates the value from the axis values on the next line.
        String valueStr     = formatPrimary(value) + ":";
        String leftStr = formatLeft(leftValue, config.leftAxis.lineMode.isOverRange(result, 0));
        String rightStr = formatRight(rightValue, config.rightAxis.lineMode.isOverRange(result, 0));

        Spannable spannableString;

        // discharge results given in ohms leave out the left-axis value
        if (result.isDischarge() && leftStr.contains("\u2126")) {
            // leftStr is absent from this text, so only the else branch colors it. colorize needs
            // its line to be present.
            spannableString = new SpannableString(String.format("%s\n%s", valueStr, rightStr));
        }
        else {
            spannableString = new SpannableString(
                    String.format("%s\n%s %s", valueStr, leftStr, rightStr));

            colorize(spannableString, leftStr, config.leftAxis.colors[0]);
        }
        // This runs in both branches, because valueStr and rightStr appear in either layout.
        colorize(spannableString, valueStr, config.valueConfig.color);
        colorize(spannableString, rightStr, config.rightAxis.colors[0]);

        return spannableString;
    }

}
