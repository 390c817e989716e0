/*
 * Shows a RISO measurement. The main limit is filled first, and the view path then depends on the
 * conductor count. Under both branches the sections are loaded in the background and the fold
 * button is set up, and fillExtraDetails writes the RISO sections of the same conductor list into
 * a report.
 */
package app.measure.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.measure.InsulationFactorScreen;
import app.measure2.MeasureDetailsFragment;
import app.measure3.MultiRangeValueFormatter;
import app.report.ReportBuilder;
import riso.report.RisoConductor;

import pl.zalravik.micmobile.R;

/**
 * Details of a RISO measurement: main limit, one row per conductor with the K20 factor, the
 * sections loaded in the background. A two-wire record has one value, shown with its own factor.
 */
public class MeasureRisoDetailsFragment extends MeasureDetailsFragment {

    public static MeasureRisoDetailsFragment newInstance(String nodeId) {
        MeasureRisoDetailsFragment fragment = new MeasureRisoDetailsFragment();
        Bundle args = new Bundle();
        args.putString("NODE_ID", nodeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meas_details_riso, container, false);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        List<RisoConductor> conductors = getConductors();
        fillMainLimit();
        // Exactly one conductor takes the two-wire path: the row is revealed and the insulation
        // factor screen reads the record's RISO_2W values. Any other count, including zero, goes
        // to startPreview.
        if (conductors.size() == 1) {
            setViewVisible(R.id.riso_row, true);
            new InsulationFactorScreen(getActivity(),
                    new MultiRangeValueFormatter(getActivity(), structureObject.realmGet$measuresValues())).initViews();
        } else {
            startPreview(conductors);
        }
        // This runs after both branches.
        startLoadingRiso(conductors);
        setupFoldButtonRiso();
    }

    @Override
    protected void fillExtraDetails(ReportBuilder builder) {
        writeRisoSections(builder, getConductors());
    }
}
