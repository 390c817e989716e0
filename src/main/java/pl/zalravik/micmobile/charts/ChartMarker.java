/*
 * Marker popup for an MPAndroidChart line chart that shows the highlighted entry's
 * MeasurementCurrentResult as spanned text built by a ResultFormatter. The big flag chooses the
 * larger marker layout.
 */
package pl.zalravik.micmobile.charts;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.micmobile.R;

import app.spans.ResultFormatter;

public class ChartMarker extends MarkerView {


        private TextView contentView;

        /**
         * May be null; then refreshContent leaves the previous text unchanged.
         */
        private final ResultFormatter formatter;

        /**
         * Cached on first use, so it keeps the marker size measured at that moment.
         */
        private MPPointF offset;

        public ChartMarker(Context context, LineChart chart, ResultFormatter formatter, boolean big) {
            super(context, big ? R.layout.chart_marker_bigger : R.layout.chart_marker);

            this.formatter = formatter;
            contentView = findViewById(R.id.tvContent);
        }

        @Override
        public MPPointF getOffset() {
            if (offset == null) {
                // center the marker horizontally and place it above the point
                offset = new MPPointF(-(getWidth() / 2), -getHeight());
            }

            return offset;
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            if (formatter != null) {
                // Entry data must be a MeasurementCurrentResult, or this cast throws.
                MeasurementCurrentResult r = (MeasurementCurrentResult) e.getData();
                CharSequence spanText = formatter.buildText(r);
                contentView.setText(spanText, TextView.BufferType.SPANNABLE);
            }

            // The super call lets MarkerView measure and lay out the view again around the new
            // text.
            super.refreshContent(e, highlight);
        }
    }
