/*
 * Shows a continuity measurement that has no conductors. The on-screen fields and the report both
 * read the same tag codes through a BasicValueFormatter over the structure object's stored values,
 * so each value gets the same text in both.
 */
package app.measure.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.measure2.MeasureDetailsFragment;
import app.measure3.BasicValueFormatter;
import app.report.ReportBuilder;

import pl.zalravik.micmobile.R;

/**
 * Details of a continuity measurement: one set of values, no conductors.
 */
public class MeasureRcontDetailsFragment extends MeasureDetailsFragment {

    public static MeasureRcontDetailsFragment newInstance(String nodeId) {
        MeasureRcontDetailsFragment fragment = new MeasureRcontDetailsFragment();
        Bundle args = new Bundle();
        args.putString("NODE_ID", nodeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new formatter is built on each call, so it reads the values as they stand when setupViews
     * or fillExtraDetails runs.
     */
    private BasicValueFormatter getFormatter() {
        return new BasicValueFormatter(getActivity(), structureObject.realmGet$measuresValues());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meas_details_rcont, container, false);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        BasicValueFormatter formatter = getFormatter();
        setTextView(R.id.r_cont, formatter.formatR());
        setTextView(R.id.r_cont_f, formatter.formatRf());
        setTextView(R.id.r_cont_r, formatter.formatRr());
        // The limit field shows RA, which is stored under tag 729.
        setTextView(R.id.r_cont_limit, formatter.formatRa());
        // This is a bare number with one decimal, and no unit is added here.
        setTextView(R.id.r_cont_t, formatter.formatTemperature());
        setTextView(R.id.r_cont_limit_exceeded, formatter.formatLimitExceeded());
        setTextView(R.id.r_cont_noise, formatter.formatNoise());
        // Tag 725 maps 1, 2 and 3 to good, bad and undefined. Any other value, or a missing tag,
        // shows "---".
        setTextView(R.id.r_cont_verdict, formatter.getVerdict());
    }

    @Override
    protected void fillExtraDetails(ReportBuilder builder) {
        BasicValueFormatter formatter = getFormatter();
        // Only R is written as the main measure. The rest go in as fields and flags, in the same
        // order as the screen.
        builder.appendMainMeasure("R", formatter.formatR());
        builder.appendField("RF", formatter.formatRf());
        builder.appendField("RR", formatter.formatRr());
        builder.appendField("RA", formatter.formatRa());
        builder.appendField("T", formatter.formatTemperature());
        builder.appendLimitValue(formatter.formatLimitExceeded());
        builder.appendNoise(formatter.formatNoise());
        builder.appendVerdict(formatter.getVerdict());
    }
}
