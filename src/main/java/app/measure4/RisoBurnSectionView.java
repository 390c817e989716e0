/*
 * Variant of the DD section that takes its values from an ExtendedValueFormatter and uses its own
 * layout. Its bindSection fills the same fields except the DD label and value, and it formats
 * inductance instead of showing a placeholder. Its summary row shows the base range under the
 * resistance label, plus a burn marker that depends on the block's target index. setSummary is
 * inherited and still throws.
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

import app.measure3.ExtendedValueFormatter;

public class RisoBurnSectionView extends DdSectionView {

    /**
     * Built over the same block and measurement values as the parent's formatter, and every value
     * this class shows comes from it.
     */
    private ExtendedValueFormatter calculator2;

    public RisoBurnSectionView(Activity activity, RisoConductor block, RealmList<MeasurementValue> measurement, int sectionIndex) {
        super(activity, block, measurement, sectionIndex);
        this.calculator2 = new ExtendedValueFormatter(activity, block,measurement);
        // Replaces the layout chosen by the parent constructor, which works because bindSection
        // inflates later.
        this.layoutRes = R.layout.partial_measure_riso_burn_autoiso_block;
    }

    @Override
    public void bindSection() {
        // Inflates the burn layout. The DD label and value fields that the parent writes are not
        // touched here.
        inflateLayout();
        ((HtmlTextView) layout.findViewById(R.id.block_riso_label)).setHtmlText(activity.getString(R.string.measure_label_R_block, block.getLabel()));
        setLabel(R.id.block_riso, calculator2.formatBaseRange());
        ((HtmlTextView) layout.findViewById(R.id.block_uiso_label)).setHtmlText(activity.getString(R.string.measure_label_U, block.getLabel()));
        setLabel(R.id.block_uiso, calculator2.formatIsoVoltage());
        setLabel(R.id.block_I_L, calculator2.formatLeakageCurrent());
        setLabel(R.id.block_C, calculator2.formatCapacitance());
        setLabel(R.id.block_UN, calculator2.formatNominalVoltage());
        setLabel(R.id.block_R_t1, calculator2.formatFirstValue());
        setLabel(R.id.block_R_t2, calculator2.formatSecondValue());
        setLabel(R.id.block_R_t3, calculator2.formatThirdValue());
        setLabel(R.id.block_TC, calculator2.formatTc());
        setLabel(R.id.block_Un, calculator2.formatUn());
        // Inductance is formatted here, where the parent shows a placeholder.
        setLabel(R.id.block_L, calculator2.formatInductance());
        setLabel(R.id.block_T, calculator2.formatTemperature());
        setLabel(R.id.block_t_n, calculator2.formatMeasurementTime());
        setLabel(R.id.block_AB1, calculator2.getRatioAText());
        setLabel(R.id.block_AB2, calculator2.getRatioBText());
        setLabel(R.id.block_DAR, calculator2.formatDar());
        setLabel(R.id.block_PI, calculator2.formatPi());
        setLabel(R.id.block_C_X, calculator2.formatCx());
        setLabel(R.id.block_noise, calculator2.hasFlagC());
        setLabel(R.id.block_limit_I, calculator2.hasFlagB());
        setLabel(R.id.block_ac_dc, calculator2.getStatusLabel());
        setLabel(R.id.block_hile, calculator2.hasFlagD());

        // Behaves like the parent's scroll-to-top handler and scrolls the whole fragment container
        // to its top.
        layout.findViewById(R.id.scroll_to_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScrollView) activity.findViewById(R.id.fragment_container)).smoothScrollTo(0, 0);
            }
        });

    }

    @Override
    public void addMainView(ViewGroup content) {
        // Uses the same summary row layout as the parent, but labels it with the resistance string
        // and shows the base range.
        LinearLayout main = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.partial_measure_riso_autoiso_block_main, null);
        ((HtmlTextView) main.findViewById(R.id.riso_label)).setHtmlText(activity.getString(R.string.measure_label_R_block, block.getLabel()));
        ((HtmlTextView) main.findViewById(R.id.riso_value)).setHtmlText(calculator2.formatBaseRange());
        content.addView(main);
        // The marker's visibility is set after the row is added and its click handler installed.
        // GONE removes the marker from the row's layout, so it takes no space.
        setClickHandler(main);
        // the burn marker is shown only when the block's flag is set
        main.findViewById(R.id.burn).setVisibility(calculator2.isFlagSet(block.getTargetIndex()) ? View.VISIBLE : View.GONE);

    }

}
