/*
 * Section view for SV blocks that formats values with a RangeValueFormatter. It looks up the
 * folding controls in a separately supplied foldView instead of the activity. It redefines
 * findSection, the delayed scroll and the click handler so that the section list and the fold
 * toggle are searched in foldView, while the scroll view still comes from the activity.
 * bindSection fills the shared value fields without verdict or limit fields, and setSummary always
 * throws.
 */
package app.measure4;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import io.realm.RealmList;

import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.views.HtmlTextView;

import app.measure3.RangeValueFormatter;

public class SvSectionView extends SectionBlock {

    private RangeValueFormatter calculator;
    /**
     * Root under which fold_sections and fold_un_fold are looked up. Both ids must exist under it
     * for the click and scroll to work.
     */
    private View foldView;

    public SvSectionView(Activity activity, View foldView, RisoConductor block, RealmList<MeasurementValue> measurement, int sectionIndex) {
        this.activity = activity;
        this.foldView = foldView;
        this.block = block;
        this.calculator = new RangeValueFormatter(activity, block,measurement);
        this.sectionIndex = sectionIndex;
        this.layoutRes = R.layout.partial_measure_sv_autoiso_block;
    }

    /**
     * Does the same search as the base class's private findSection, but rooted at foldView. It
     * returns null when no direct child carries the tag.
     */
    private View findSection(String tag) {
        ViewGroup group = foldView.findViewById(R.id.fold_sections);
        for (int i = 0; i < group.getChildCount(); ++i) {
            View v = group.getChildAt(i);
            if (v != null) {
                if (v.getTag() != null && v.getTag().equals(tag)) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * After the delay it runs the same offset walk as the base scroll, using the section found
     * under foldView and the scroll view from the activity.
     */
    private void scheduleScroll(@SuppressWarnings("SameParameterValue") long msec) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View section = findSection("SECTION_" + sectionIndex);
                ScrollView main = activity.findViewById(R.id.fragment_container);
                Point point = new Point();
                //noinspection ConstantConditions
                accumulateOffset(main, section.getParent(), section, point);
                main.smoothScrollTo(0, point.y);
            }
        }, msec);
    }

    @Override
    void setClickHandler(LinearLayout main) {
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foldView.findViewById(R.id.fold_sections).getVisibility() == View.GONE) {
                    foldView.findViewById(R.id.fold_un_fold).performClick();
                }
                // Uses the same 500 ms delay as the base class, so the unfold click is handled
                // before the offset is measured.
                scheduleScroll(500);
            }
        });
    }

    @Override
    public void setSummary(CharSequence summary) {
        // SV sections have no summary field, so any call throws.
        throw new IllegalStateException("K20 is'n available for SV");
    }

    /**
     * Each call inflates a new layout. The label and value pairs match the RISO view, without the
     * verdict, limit and range-limit fields.
     */
    public void bindSection() {
        inflateLayout();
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
        setLabel(R.id.block_t_n, calculator.formatMeasurementTime());
        setLabel(R.id.block_AB1, calculator.getRatioAText());
        setLabel(R.id.block_AB2, calculator.getRatioBText());
        setLabel(R.id.block_DAR, calculator.formatDar());
        setLabel(R.id.block_PI, calculator.formatPi());
        setLabel(R.id.block_C_X, calculator.formatCx());
        setLabel(R.id.block_noise, calculator.hasFlagC());
        setLabel(R.id.block_limit_I, calculator.hasFlagB());
        setLabel(R.id.block_ac_dc, calculator.getStatusLabel());
        setLabel(R.id.block_hile, calculator.hasFlagD());

        // Scrolls the whole fragment container to its top, the same as the other section views.
        layout.findViewById(R.id.scroll_to_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScrollView) activity.findViewById(R.id.fragment_container)).smoothScrollTo(0, 0);
            }
        });
    }

    public void addMainView(ViewGroup content) {
        // Uses the plain summary row layout, showing the base range under the resistance label.
        LinearLayout main = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.partial_measure_riso_autoiso_block_main, null);
        ((HtmlTextView) main.findViewById(R.id.riso_label)).setHtmlText(activity.getString(R.string.measure_label_R_block, block.getLabel()));
        ((HtmlTextView) main.findViewById(R.id.riso_value)).setHtmlText(calculator.formatBaseRange());
        content.addView(main);
        // Calls the override above, so a click on this row searches foldView.
        setClickHandler(main);
    }
}
