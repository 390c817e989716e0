/*
 * Builds a four-line colored text for one measurement: the primary value, then the three left-axis
 * readings at series indexes 0, 1 and 2, each with its own label and a ≥ prefix when over range.
 */
package app.spans;

import android.text.Spannable;
import android.text.SpannableString;

import chart.config.ChartSeriesConfig;
import pl.zalravik.db.models.MeasurementCurrentResult;

public class FullResultFormatter extends ResultFormatter {

    public FullResultFormatter(ChartSeriesConfig config){
        super(config);
    }

    @Override
    public Spannable buildText(MeasurementCurrentResult result) {

        float value     = config.valueConfig.xSource.getValue(result, 0);
        float iso       = config.leftAxis.lineMode.getValue(result, 0);
        float vol       = config.leftAxis.lineMode.getValue(result, 1);
        float surf      = config.leftAxis.lineMode.getValue(result, 2);

        String valueStr     = formatPrimary(value);
        String isoStr       = "R ISO: "  + formatLeft(iso,  config.leftAxis.lineMode.isOverRange(result, 0));
        String volStr       = "R Vol:"  + formatLeft(vol, config.leftAxis.lineMode.isOverRange(result, 1));
        String surfStr      = "R Surf: "  + formatLeft(surf, config.leftAxis.lineMode.isOverRange(result, 2));

        // colorize colors only the first match, so the labels keep the three left-axis lines
        // distinct even when their values are equal.
        SpannableString spannableString = new SpannableString(
                String.format("%s\n%s\n%s\n%s", valueStr, isoStr, volStr, surfStr));

        colorize(spannableString, valueStr, config.valueConfig.color);
        // Each line takes the axis color at its own index, so leftAxis.colors needs at least three
        // entries.
        colorize(spannableString, isoStr, config.leftAxis.colors[0]);
        colorize(spannableString, volStr, config.leftAxis.colors[1]);
        colorize(spannableString, surfStr, config.leftAxis.colors[2]);

        return spannableString;
    }
}
