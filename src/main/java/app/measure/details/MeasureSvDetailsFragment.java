/*
 * Shows one measurement node's five SV sub-results as tabs and writes the same five results into a
 * report. The measure type is read from the first sub-object's type-192 value. It chooses both the
 * detail fragment each tab shows and the conductor list the report uses. Each sub-object is
 * matched to its index 1 to 5 by its type-6687 value. Selecting a tab schedules a PageRefreshTask
 * through PageChangeListener, which takes the page from the same adapter.
 */
package app.measure.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.measure2.MeasureDetailsFragment;
import app.measure3.CountValueFormatter;
import app.measure3.MultiRangeValueFormatter;
import app.measure3.RangeValueFormatter;
import app.report.RepeatBlockWriter;
import app.report.ReportBuilder;
import riso.report.RisoConductor;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.views.HeightWrappingViewPager;

public class MeasureSvDetailsFragment extends MeasureDetailsFragment {

    private HeightWrappingViewPager measureViewPager;

    /**
     * Gets the first sub-object's value of type 192 and casts its long to int. The result indexes
     * svPairsMapping (0 to 6) and picks the switch case in getItem. It is queried again on every
     * call and never cached.
     */
    private int readMeasureType() {
        MeasurementValue measurementValue = this.structureObject.realmGet$subObjects().first().realmGet$measuresValues()
                .where().equalTo("type", 192)
                .findFirst();

        return (int) measurementValue.realmGet$longValue();
    }

    /**
     * Keeps the node id in the arguments bundle under "NODE_ID", so it survives fragment
     * recreation.
     */
    public static MeasureSvDetailsFragment newInstance(String nodeId) {
        MeasureSvDetailsFragment fragment = new MeasureSvDetailsFragment();
        Bundle args = new Bundle();
        args.putString("NODE_ID", nodeId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Scans the sub-objects in order and returns the id of the first whose type-6687 value equals
     * i, or null if none does. Callers pass 1 to 5: the report loop index, or the tab position
     * plus one.
     */
    private String findSubObjectId(int i) {
        for (StructureObject object : this.structureObject.realmGet$subObjects()) {

            MeasurementValue value = object.realmGet$measuresValues().where()
                    .equalTo("type", 6687).findFirst();
            if (i == (int) value.realmGet$longValue()) {
                return object.realmGet$id();
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meas_details_sv_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pages are managed by the activity's support fragment manager, not by this fragment's
        // child manager.
        MeasureTabsAdapter adapter = new MeasureTabsAdapter(getActivity(), getActivity().getSupportFragmentManager());
        measureViewPager = findView(R.id.sv_meas_container);
        // Keeps one page on each side of the current one alive.
        measureViewPager.setOffscreenPageLimit(1);
        measureViewPager.setAdapter(adapter);
        // The listener keeps the adapter so the delayed task can take the selected page from its
        // cache.
        measureViewPager.addOnPageChangeListener(new PageChangeListener(this, adapter));
        TabLayout measurementTabs = findView(R.id.sv_measurement_tabs);
        measurementTabs.setVisibility(View.VISIBLE);
        // Tab titles come from the adapter's getPageTitle, one tab per page.
        measurementTabs.setupWithViewPager(measureViewPager);
    }

    /**
     * For each SV index 1 to 5, looks up the matching sub-object and writes a heading, then either
     * per-conductor blocks or one flat field list, then a separator.
     */
    @Override
    @SuppressLint("WrongConstant")
    protected void fillExtraDetails(ReportBuilder reportBuilder) {
        // Conductor pairs per measurement type; null means a single result set without pairs
        List<List<RisoConductor>> svPairsMapping = new ArrayList<List<RisoConductor>>() {{
            // The list position equals the measure type. Types 0, 1 and 2 give 3, 6 and 10 pairs;
            // types 3, 4 and 5 give 3, 4 and 5 ground pairs. This follows the 3w/4w/5w/3c/4c/5c
            // order of the getItem switch.
            add(new ArrayList<RisoConductor>() {{
                add(RisoConductor.L1_N);
                add(RisoConductor.L1_PE);
                add(RisoConductor.N_PE);
            }});
            add(new ArrayList<RisoConductor>() {{
                add(RisoConductor.L1_L2);
                add(RisoConductor.L1_L3);
                add(RisoConductor.L2_L3);
                add(RisoConductor.L1_N);
                add(RisoConductor.L2_N);
                add(RisoConductor.L3_N);
            }});
            add(new ArrayList<RisoConductor>() {{
                add(RisoConductor.L1_L2);
                add(RisoConductor.L1_L3);
                add(RisoConductor.L2_L3);
                add(RisoConductor.L1_N);
                add(RisoConductor.L2_N);
                add(RisoConductor.L3_N);
                add(RisoConductor.L1_PE);
                add(RisoConductor.L2_PE);
                add(RisoConductor.L3_PE);
                add(RisoConductor.N_PE);
            }});
            add(new ArrayList<RisoConductor>() {{
                add(RisoConductor.L1_G);
                add(RisoConductor.L2_G);
                add(RisoConductor.L3_G);
            }});
            add(new ArrayList<RisoConductor>() {{
                add(RisoConductor.L1_G);
                add(RisoConductor.L2_G);
                add(RisoConductor.L3_G);
                add(RisoConductor.N_G);
            }});
            add(new ArrayList<RisoConductor>() {{
                add(RisoConductor.L1_G);
                add(RisoConductor.L2_G);
                add(RisoConductor.L3_G);
                add(RisoConductor.N_G);
                add(RisoConductor.PE_G);
            }});
            add(null);
        }};
        // For example, type 1 gives the six pairs L1_L2 through L3_N. A type outside 0 to 6 makes
        // get throw IndexOutOfBoundsException.
        List<RisoConductor> conductors = svPairsMapping.get(readMeasureType());
        // Runs i = 1 to 5, the same five results shown as tabs.
        for (int i = 1; i < 6; ++i) {
            // Fetches the sub-object again from realm by the id that the index lookup returned.
            StructureObject object = realm.where(StructureObject.class)
                    .equalTo("id", findSubObjectId(i))
                    .findFirst();

            reportBuilder.appendText(String.format(Locale.getDefault(), "SV %d", i));
            if (conductors != null) {
                addSvMeasurements(reportBuilder, object, conductors, i);
            } else {
                // A single formatter reads all of the sub-object's values. Each field below is
                // taken from it.
                MultiRangeValueFormatter formatter
                = new CountValueFormatter(getActivity(), object.realmGet$measuresValues());

                reportBuilder.appendMainMeasure(ReportBuilder.stripTags(getActivity()
                        .getString(R.string.measure_label_R_ISO)), formatter.formatBaseRange());
                reportBuilder.appendField(ReportBuilder.stripTags(getActivity()
                        .getString(R.string.measure_label_U_ISO)), formatter.formatIsoVoltage());
                reportBuilder.appendField("IL", formatter.formatLeakageCurrent());
                reportBuilder.appendField("C", formatter.formatCapacitance());
                reportBuilder.appendField("UN", formatter.formatNominalVoltage());
                reportBuilder.appendField("Rt1", formatter.formatFirstValue());
                reportBuilder.appendField("Rt2", formatter.formatSecondValue());
                reportBuilder.appendField("Rt3", formatter.formatThirdValue());
                reportBuilder.appendField("TC", formatter.formatTc());
                reportBuilder.appendField("T", formatter.formatTemperature());
                reportBuilder.appendField("L", formatter.formatInductance());
                reportBuilder.appendField("Un", formatter.formatUn());
                reportBuilder.appendField("Ab1", formatter.getRatioAText());
                reportBuilder.appendField("Ab2", formatter.getRatioBText());
                reportBuilder.appendField("DAR", formatter.formatDar());
                reportBuilder.appendField("PI", formatter.formatPi());
                reportBuilder.appendField("tn", formatter.formatMeasurementTime());
                // The three flags go through dedicated builder methods, not appendField.
                reportBuilder.appendNoise(formatter.hasFlagC());
                reportBuilder.appendHileValue(formatter.hasFlagE());
                reportBuilder.appendField("AC/DC", formatter.getStatusLabel());
                reportBuilder.appendField("CX", formatter.formatCx());
                reportBuilder.appendLimitIValue(formatter.hasFlagB());
                // The date label includes the SV index, like the date written in
                // addSvMeasurements.
                reportBuilder.appendField(requireContext().getString(R.string.measure_label_data_SV, i), formatDate(object));
            }
            // The separator is written after every SV section, including the last.
            reportBuilder.appendText("------------------------");
        }
    }

    /**
     * Writes in two passes over the same conductors: first a summary block for each, then the date
     * and "-----", then a details section for each. With three conductors the output is block ×3,
     * date, -----, L1_N details, -----, L1_PE details, -----, N_PE details.
     */
    void addSvMeasurements(ReportBuilder reportBuilder, StructureObject object, List<RisoConductor> conductors, int svIndex) {
        for (int i = 0; i < conductors.size(); ++i) {
            final RisoConductor conductor = conductors.get(i);
            RangeValueFormatter formatter = new RangeValueFormatter(getActivity(), conductor, object.realmGet$measuresValues());

            new RepeatBlockWriter(getActivity(), formatter, conductor.getLabel()).writeBlock(reportBuilder);
        }
        reportBuilder.appendField(requireContext().getString(R.string.measure_label_data_SV, svIndex), formatDate(object));
        reportBuilder.appendText("-----");
        for (int i = 0; i < conductors.size(); ++i) {
            final RisoConductor conductor = conductors.get(i);
            // A new formatter is built for the second pass instead of reusing the first pass's
            // formatters.
            RangeValueFormatter formatter = new RangeValueFormatter(getActivity(), conductor, object.realmGet$measuresValues());

            new RepeatBlockWriter(getActivity(), formatter, conductor.getLabel()).writeDetails(reportBuilder);
            // Separators go only between detail sections, so none follows the last conductor.
            if (i < conductors.size() - 1) {
                reportBuilder.appendText("-----");
            }
        }
    }

    @Override
    protected void setupViews() {
        // Only delegates to the base class.
        super.setupViews();
    }

    /**
     * Supplies the five SV pages and keeps each fragment it has built in a cache keyed by
     * position.
     */
    class MeasureTabsAdapter extends FragmentPagerAdapter {

        private final Context context;
        /**
         * Holds the fragment returned most recently by getItem.
         */
        private Fragment currentFragment;
        /**
         * The initial capacity of 5 matches getCount.
         */
        private final SparseArray<Fragment> fragmentCache = new SparseArray<>(5);

        public MeasureTabsAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is formatted with 1, so the titles run from 1 to 5.
            return context.getString(R.string.measure_label_tab_name_SV, position + 1);
        }

        @Override
        public Fragment getItem(int position) {

            // Checking the cache first makes repeated calls return the same instance. This
            // includes the call that PageRefreshTask makes after a page is selected.
            currentFragment = getCachedFragment(position);
            if (currentFragment == null) {
                // The measure type is read again for each new page. The case numbers match the
                // positions in the report's conductor mapping.
                switch (readMeasureType()) {
                    case 0:
                        // Tab positions start at 0, while the sub-object indices start at 1.
                        currentFragment = SvCable3wDetailsFragment.newInstance(MeasureSvDetailsFragment.this.findSubObjectId(position + 1));

                        break;
                    case 1:
                        currentFragment = SvCable4wDetailsFragment.newInstance(MeasureSvDetailsFragment.this.findSubObjectId(position + 1));

                        break;
                    case 2:
                        currentFragment = SvCable5wDetailsFragment.newInstance(MeasureSvDetailsFragment.this.findSubObjectId(position + 1));

                        break;
                    case 3:
                        currentFragment = SvCable3cDetailsFragment.newInstance(MeasureSvDetailsFragment.this.findSubObjectId(position + 1));

                        break;
                    case 4:
                        currentFragment = SvCable4cDetailsFragment.newInstance(MeasureSvDetailsFragment.this.findSubObjectId(position + 1));

                        break;
                    case 5:
                        currentFragment = SvCable5cDetailsFragment.newInstance(MeasureSvDetailsFragment.this.findSubObjectId(position + 1));

                        break;
                    case 6:
                        currentFragment = RisoSv2wDetailsFragment.newInstance(MeasureSvDetailsFragment.this.findSubObjectId(position + 1));

                        break;
                    default:
                        // Any type outside 0 to 6 stops page creation, and the message carries the
                        // type value.
                        throw new IllegalArgumentException("No measure type defined: " + readMeasureType());


                }
            }
            // A cached fragment is stored again under the same key, so each position keeps one
            // entry.
            fragmentCache.append(position, currentFragment);

            return currentFragment;
        }

        Fragment getCachedFragment(int position) {
            // The indexOfKey check makes positions not yet built return null, which triggers
            // construction.
            if (fragmentCache.indexOfKey(position) >= 0) {
                return fragmentCache.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            // The count is fixed at five, whatever sub-objects exist.
            return 5;
        }
    }
}
