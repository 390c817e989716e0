/*
 * Builds the detail section and summary row for one block using a RangeValueFormatter. Unlike the
 * DD and SV views, its setSummary writes a summary into the layout. Both the section's value
 * container and the summary row are tagged with the block's label. Besides the shared value
 * fields, it fills verdict, limit and range-limit fields and shows a coloured verdict label only
 * for verdict code 1.
 */
package app.measure4;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.views.HtmlTextView;

import app.measure3.RangeValueFormatter;

public class RisoSectionView extends SectionBlock {

    private RangeValueFormatter calculator;

    /**
     * Takes a plain List of values, where the DD and SV views take a RealmList.
     */
    public RisoSectionView(Activity activity, RisoConductor block, List<MeasurementValue> data, int sectionIndex) {
        this.activity = activity;
        this.block = block;
        this.calculator = new RangeValueFormatter(activity, block,data);
        this.sectionIndex = sectionIndex;
        this.layoutRes = R.layout.partial_measure_riso_autoiso_block;
    }

    /**
     * Replaces the resistance label with the K20 string and shows the given text in the accent
     * colour. It reads the layout field, so bindSection must have run first.
     */
    @Override
    public void setSummary(CharSequence summary) {
        ((HtmlTextView) layout.findViewById(R.id.block_riso_label)).setHtmlText(activity.getString(R.string.riso_k20_autoiso, block.getLabel()));
        ((HtmlTextView) layout.findViewById(R.id.block_riso)).setText(summary);
        ((HtmlTextView) layout.findViewById(R.id.block_riso)).setTextColor(activity.getResources().getColor(R.color.colorAccent));
    }

    private void scrollToTop(View v) {
        ((ScrollView) activity.findViewById(R.id.fragment_container)).smoothScrollTo(0, 0);
    }
    public void bindSection() {
        inflateLayout();
        // Uses the same label tag that addMainView puts on the summary row.
        layout.findViewById(R.id.block_main_value_layout).setTag(block.getLabel());
        ((HtmlTextView) layout.findViewById(R.id.block_riso_label)).setHtmlText(activity.getString(R.string.measure_label_R_block, block.getLabel()));
        setLabel(R.id.block_riso, calculator.formatBaseRange());
        ((HtmlTextView) layout.findViewById(R.id.block_uiso_label)).setHtmlText(activity.getString(R.string.measure_label_U, block.getLabel()));
        setLabel(R.id.block_uiso, calculator.formatIsoVoltage());
        setLabel(R.id.block_I_L, calculator.formatLeakageCurrent());
        setLabel(R.id.block_C, calculator.formatCapacitance());
        setLabel(R.id.block_UN, calculator.formatNominalVoltage());
        setLabel(R.id.block_R_t1, calculator.formatFirstValue());
        setLabel(R.id.block_R_t2, calculator.formatSecondValue());
        setLabel(R.id.block_R_t3, calculator.formatThirdValue());
        setLabel(R.id.block_TC, calculator.formatTc());
        setLabel(R.id.block_Un, calculator.formatUn());
        setLabel(R.id.block_L, calculator.formatInductance());
        setLabel(R.id.block_T, calculator.formatTemperature());
        // The range-limit field is filled by this view, and the DD and SV views leave it
        // untouched.
        setLabel(R.id.block_R_A, calculator.formatRangeLimit());
        setLabel(R.id.block_t_n, calculator.formatMeasurementTime());
        setLabel(R.id.block_AB1, calculator.getRatioAText());
        setLabel(R.id.block_AB2, calculator.getRatioBText());
        setLabel(R.id.block_DAR, calculator.formatDar());
        setLabel(R.id.block_PI, calculator.formatPi());
        setLabel(R.id.block_C_X, calculator.formatCx());
        setLabel(R.id.block_noise, calculator.hasFlagC());
        // The verdict text is written twice: here into the plain field, and below into the
        // coloured label.
        setLabel(R.id.block_verdict, calculator.getVerdictByType());
        setLabel(R.id.block_limit, calculator.hasFlagA());
        setLabel(R.id.block_limit_I, calculator.hasFlagB());
        setLabel(R.id.block_ac_dc, calculator.getStatusLabel());
        setLabel(R.id.block_hile, calculator.hasFlagD());

        // A verdict code of 1 shows the coloured label with the verdict text. Any other code hides
        // it with INVISIBLE, which keeps its space in the layout.
        if (calculator.getVerdictCode() == 1)
            ((HtmlTextView) layout.findViewById(R.id.block_verdict_label_color)).setHtmlText(calculator.getVerdictByType());
        else
            layout.findViewById(R.id.block_verdict_label_color).setVisibility(View.INVISIBLE);


        layout.findViewById(R.id.scroll_to_top).setOnClickListener(this::scrollToTop);
    }

    public void addMainView(ViewGroup content) {
        // Inflates the k20 variant of the summary row, where the other views use the plain one.
        LinearLayout main = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.partial_measure_riso_autoiso_block_main_k20, null);
        ((HtmlTextView) main.findViewById(R.id.riso_label)).setHtmlText(activity.getString(R.string.measure_label_R_block, block.getLabel()));
        ((HtmlTextView) main.findViewById(R.id.riso_value)).setHtmlText(calculator.formatBaseRange());
        // The row carries the same label tag as the section's value container.
        main.setTag(block.getLabel());
        content.addView(main);
        setClickHandler(main);
    }
}
