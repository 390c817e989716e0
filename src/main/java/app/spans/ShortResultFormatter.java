package app.spans;

import android.text.Spannable;
import android.text.SpannableString;

import chart.config.ChartSeriesConfig;
import pl.zalravik.db.models.MeasurementCurrentResult;

public class ShortResultFormatter extends ResultFormatter{

    public ShortResultFormatter(ChartSeriesConfig config){
        super(config);
    }

    @Override
    public Spannable buildText(MeasurementCurrentResult result) {

        float value     = config.valueConfig.xSource.getValue(result, 0);
        float leftValue = config.leftAxis.lineMode.getValue(result, 0);

        String valueStr     = formatPrimary(value);
        String leftStr = formatLeft(leftValue, false);

        // This gives the same text as passing isOverRange to formatLeft: a ≥ prefix marks an
        // over-range value.
        if (config.leftAxis.lineMode.isOverRange(result, 0)){
            leftStr = "\u2265" + leftStr;
        }

        SpannableString spannableString = new SpannableString(
                String.format("%s %s", valueStr, leftStr));

        colorize(spannableString, valueStr, config.valueConfig.color);
        // colorize takes the first match. This span lands on the left value only when leftStr's
        // text differs from valueStr.
        colorize(spannableString, leftStr, config.leftAxis.colors[0]);

        return spannableString;
    }
}
