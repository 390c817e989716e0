/*
 * Shows a cable measurement whose conductors come from CableType.CABLE_3W, on the shared sv
 * template layout. Base view creation binds the tip and cable summary. Then the fold button is
 * rewired to render sections, and loading of one section per conductor starts.
 */
package app.measure.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import pl.zalravik.micmobile.R;

import riso.report.CableType;
import riso.report.RisoConductor;

public class SvCable3wDetailsFragment extends MeasureDetailsFragment {

     /**
      * The same list goes to bindCableDetails and startLoadingMeasures, so both number the
      * conductors alike.
      */
     private final List<RisoConductor> cableConnections = CableType.CABLE_3W.getConductorList();

     public static SvCable3wDetailsFragment newInstance(String str) {
          SvCable3wDetailsFragment fragment = new SvCable3wDetailsFragment();
          Bundle bundle = new Bundle();
          bundle.putString("NODE_ID", str);
          fragment.setArguments(bundle);
          return fragment;
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          return inflater.inflate(R.layout.fragment_meas_details_sv_template, container, false);
     }

     @Override
     public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
          super.onViewCreated(view, savedInstanceState);
          // Must follow super, which binds details and sets the plain listener this replaces.
          setupFoldButton();
          startLoadingMeasures(cableConnections, savedInstanceState);
     }

     @Override
     protected void bindDetails() {
          super.bindDetails();
          bindCableDetails(cableConnections);
     }
}
