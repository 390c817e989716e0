/*
 * Builds the detail section and the summary row for one block of a measurement, taking each value
 * from a DeviceValueFormatter built over the block and its measurement values. The constructor
 * only stores state and the layout resource. bindSection must run before attachTo or setLabel can
 * be used, because it is what inflates the layout. addMainView adds a separate summary row;
 * clicking that row unfolds the section list when it is hidden and then scrolls to this section.
 */
package app.measure4;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import io.realm.RealmList;

import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.views.HtmlTextView;

import app.measure3.DeviceValueFormatter;

public class DdSectionView extends SectionBlock {

    private DeviceValueFormatter calculator;

    /**
     * Every field that the base class leaves unset is filled here, and the formatter is created
     * once and reused by both bind methods.
     */
    public DdSectionView(Activity activity, RisoConductor block, RealmList<MeasurementValue> measurement, int sectionIndex) {
        this.activity = activity;
        this.block = block;
        this.calculator = new DeviceValueFormatter(activity, block,measurement);
        this.sectionIndex = sectionIndex;
        // Subclasses overwrite this after calling this constructor. The value is read only when
        // bindSection inflates, so a change takes effect if it is made before that call.
        this.layoutRes = R.layout.partial_measure_riso_dd_autoiso_block;
    }

    @Override
    public void setSummary(CharSequence summary) {
        // This section has no summary field, so any call throws instead of writing into the
        // layout.
        throw new IllegalStateException("K20 is'n available for DD");
    }

    private void scrollToTop(View v) {
        ((ScrollView) activity.findViewById(R.id.fragment_container)).smoothScrollTo(0, 0);
    }

    /**
     * Inflates a fresh layout on each call and replaces the previous one in the layout field. The
     * three labels are string resources formatted with the block's label, and each value is passed
     * through setLabel, which also makes the field visible.
     */
    public void bindSection() {
        inflateLayout();
        ((HtmlTextView) layout.findViewById(R.id.block_dd_label)).setHtmlText(activity.getString(R.string.measure_label_DD_block, block.getLabel()));
        setLabel(R.id.block_dd, calculator.formatDeviceValue());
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
        // The inductance field gets no formatter value here and always shows a fixed placeholder.
        setLabel(R.id.block_L, "---");
        setLabel(R.id.block_T, calculator.formatTemperature());
        setLabel(R.id.block_t_n, calculator.formatMeasurementTime());
        setLabel(R.id.block_AB1, calculator.getRatioAText());
        setLabel(R.id.block_AB2, calculator.getRatioBText());
        setLabel(R.id.block_DAR, calculator.formatDar());
        setLabel(R.id.block_PI, calculator.formatPi());
        setLabel(R.id.block_C_X, calculator.formatCx());
        // The flag texts go straight into the fields, so whatever the formatter returns is shown
        // as is.
        setLabel(R.id.block_noise, calculator.hasFlagC());
        setLabel(R.id.block_limit_I, calculator.hasFlagB());
        setLabel(R.id.block_ac_dc, calculator.getStatusLabel());
        setLabel(R.id.block_hile, calculator.hasFlagD());
        // The scroll-to-top button scrolls the activity's fragment container back to its top, not
        // this section alone.
        layout.findViewById(R.id.scroll_to_top).setOnClickListener(this::scrollToTop);
    }

    /**
     * The summary row is independent of the section layout, so it can be called before or after
     * bindSection.
     */
    public void addMainView(ViewGroup content) {
        LinearLayout main = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.partial_measure_riso_autoiso_block_main, null);
        ((HtmlTextView) main.findViewById(R.id.riso_label)).setHtmlText(activity.getString(R.string.measure_label_DD_block, block.getLabel()));
        ((HtmlTextView) main.findViewById(R.id.riso_value)).setHtmlText(calculator.formatDeviceValue());
        content.addView(main);
        // A click on the row unfolds the sections if they are hidden and scrolls to this section
        // half a second later.
        setClickHandler(main);
    }
}
