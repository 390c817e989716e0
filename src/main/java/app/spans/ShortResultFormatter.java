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
        float limit     = config.leftAxis.lineMode.getValue(result, 0);

        String valueStr     = formatPrimary(value);
        String limitStr     = formatBound(limit, false);

        // This gives the same text as passing isOverRange to formatBound: a ≥ prefix marks an
        // over-range limit.
        if (config.leftAxis.lineMode.isOverRange(result, 0)){
            limitStr = "\u2265" + limitStr;
        }

        SpannableString spannableString = new SpannableString(
                String.format("%s %s", valueStr, limitStr));

        colorize(spannableString, valueStr, config.valueConfig.color);
        // colorize takes the first match. This span lands on the limit only when limitStr's text
        // differs from valueStr.
        colorize(spannableString, limitStr, config.leftAxis.colors[0]);

        return spannableString;
    }
}
