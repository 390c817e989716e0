/*
 * Shows one measurement's details on its own layout, without fold sections or background loading.
 * newInstance stores the id as NODE_ID. After view creation, the base class calls bindDetails,
 * which fills each field from a single CountValueFormatter over the object's measure values.
 */
package app.measure.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.measure3.CountValueFormatter;

import pl.zalravik.micmobile.R;

public class RisoSv2wDetailsFragment extends MeasureDetailsFragment {

     /**
      * The argument is required, because the base onCreate throws when arguments are absent.
      */
     public static RisoSv2wDetailsFragment newInstance(String str) {
          RisoSv2wDetailsFragment fragment = new RisoSv2wDetailsFragment();
          Bundle bundle = new Bundle();
          bundle.putString("NODE_ID", str);
          fragment.setArguments(bundle);
          return fragment;
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          return inflater.inflate(R.layout.fragment_meas_details_riso_sv_2w, container, false);
     }

     @Override
     protected void bindDetails() {
          // Sets up the tap tip before the fields are filled.
          super.bindDetails();
          CountValueFormatter data = new CountValueFormatter(this.getActivity(), this.structureObject.realmGet$measuresValues());
          // Each setTextById also makes its field visible, so the layout must contain every id
          // used here.
          setTextById(R.id.riso, data.formatBaseRange());
          setTextById(R.id.u_iso, data.formatIsoVoltage());
          setTextById(R.id.I_L, data.formatLeakageCurrent());
          setTextById(R.id.C, data.formatCapacitance());
          setTextById(R.id.UN,  data.formatNominalVoltage());
          setTextById(R.id.R_t1, data.formatFirstValue());
          setTextById(R.id.R_t2,data.formatSecondValue());
          setTextById(R.id.R_t3, data.formatThirdValue());
          setTextById(R.id.TC, data.formatTc());
          setTextById(R.id.Un, data.formatUn());
          setTextById(R.id.T, data.formatTemperature());
          setTextById(R.id.L, data.formatInductance());
          setTextById(R.id.t_n, data.formatMeasurementTime());
          setTextById(R.id.AB1, data.getRatioAText());
          setTextById(R.id.AB2,data.getRatioBText());
          setTextById(R.id.DAR, data.formatDar());
          setTextById(R.id.PI,  data.formatPi());
          setTextById(R.id.C_X, data.formatCx());
          setTextById(R.id.noise, data.hasFlagC());
          setTextById(R.id.limit_I, data.hasFlagB());
          setTextById(R.id.ac_dc, data.getStatusLabel());
          setTextById(R.id.hile, data.hasFlagE());
          // The data count is inserted into the label's format string.
          setTextById(R.id.label_DATA_SV, this.getResources().getString(R.string.measure_label_data_SV, data.getCount()));
          setTextById(R.id.DATA_SV, formatMeasureDate());
     }

}
