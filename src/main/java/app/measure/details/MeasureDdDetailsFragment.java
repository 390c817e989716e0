/*
 * Shows a DD measurement's details. setupViews fetches the conductor list once and passes the same
 * list to row filling, background loading and the fold-button setup. fillExtraDetails writes the
 * DD sections of the same conductors into a report.
 */
package app.measure.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.measure2.MeasureDetailsFragment;
import app.report.ReportBuilder;
import riso.report.RisoConductor;

import pl.zalravik.micmobile.R;

/**
 * Details of a DD measurement: one row per conductor and the sections loaded in the background.
 */
public class MeasureDdDetailsFragment extends MeasureDetailsFragment {

    /**
     * The node id travels in the arguments Bundle under "NODE_ID", which Android keeps when it
     * recreates the fragment.
     */
    public static MeasureDdDetailsFragment newInstance(String nodeId) {
        MeasureDdDetailsFragment fragment = new MeasureDdDetailsFragment();
        Bundle args = new Bundle();
        args.putString("NODE_ID", nodeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meas_details_sections, container, false);
    }

    @Override
    protected void setupViews() {
        // The base setup runs before the DD rows are filled.
        super.setupViews();
        List<RisoConductor> conductors = getConductors();
        fillDdRows(conductors);
        startLoadingDd(conductors);
        setupFoldButtonDd();
    }

    @Override
    protected void fillExtraDetails(ReportBuilder builder) {
        writeDdSections(builder, getConductors());
    }
}
