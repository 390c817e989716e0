/*
 * Shows insulation-resistance values for a list of conductors and lets the factor switch show them
 * scaled. initialize must run first: it builds one view per conductor into the main row container
 * and binds the switch. refresh then chooses a display mode from whether any conductor has a
 * formatted temperature other than "---". It builds one InsulationRowController per conductor and
 * applies the switch's current state. Rows in the main row and in the fold sections are found by
 * matching a child view's tag against the conductor label. Row controllers report back through
 * updateRisoValues, which writes a scaled value or "---".
 */
package app.measure;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.measure3.RangeValueFormatter;

import app.measure4.RisoSectionView;

import app.util.Stubs;

import app.widget.DecimalInputWatcher;

import app.insulation.EditTextSource;
import app.insulation.InsulationRowController;
import app.insulation.SymbolSource;

import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.views.HtmlTextView;
import pl.zalravik.micmobile.views.TemperatureEditText;

public class InsulationSectionController {
    // Some measurement already carries a temperature value
    private static final int DisplayMode_IsolationOnly = 0;
    // No measurement carries a temperature value, it is entered by the user
    private static final int DisplayMode_IsolationAndTemperature = 1;

    /**
     * Assigned in setupFactorSwitch; setupListeners and isFactorChecked read it, so initialize
     * must have run before refresh.
     */
    private Switch factorSwitch;

    /**
     * Written by refresh just before setupListeners reads it; until then it holds 0, the same
     * value as DisplayMode_IsolationOnly.
     */
    private int mode;

    /**
     * These four containers are looked up once in the constructor, from rootView.
     */
    private ViewGroup    globalInsulationSection;
    private ViewGroup    k20Section;
    private ViewGroup    mainRow;
    private ViewGroup    foldSections;

    private View rootView;

    /**
     * Depends on mode: the "_only" spinner in IsolationOnly mode, otherwise the
     * solid_insulation_spinner view.
     */
    private Spinner solidSpinner;
    /**
     * This field and temperatureSpinner are assigned only in IsolationAndTemperature mode;
     * setupListeners checks temperatureSpinner for null before adding a listener to it.
     */
    private EditText temperatureEdit;
    private Spinner temperatureSpinner;


    /**
     * Recreated on every setupListeners call, so each refresh starts from an empty list and drops
     * the controllers from the previous one.
     */
    private List<InsulationRowController> checks;

    private List<RisoConductor> measurements;
    private List<MeasurementValue> measurementValues;

    private Activity activity;

    /**
     * The two lists are kept as references and read on every later update, not at construction
     * only.
     */
    public InsulationSectionController(Activity activity,  View rootView, List<RisoConductor> measurements, List<MeasurementValue> measurementValues) {
        this.activity = activity;
        this.rootView = rootView;
        this.measurements = measurements;
        this.measurementValues = measurementValues;

        globalInsulationSection = findViewById(R.id.k20_global_insulation_section);
        k20Section = findViewById(R.id.k20_section);

        mainRow = findViewById(R.id.main_row);
        foldSections = findViewById(R.id.fold_sections);
    }


    /**
     * Puts one conductor's main row back to its unscaled state: plain label, base range in black,
     * per-row temperature section hidden. Only the first child whose tag matches is changed.
     */
    private void resetMainRow(RisoConductor b) {
        for (int i = 0; i < mainRow.getChildCount(); i++) {
            View view = mainRow.getChildAt(i);

            // A child is taken as this conductor's row only when its tag equals the conductor
            // label.
            if (!b.getLabel().equals(view.getTag())) {
                continue;
            }

            RangeValueFormatter calc = new RangeValueFormatter(activity, b, measurementValues);

            ((HtmlTextView) view.findViewById(R.id.riso_label)).setHtmlText(activity.getString(R.string.measure_label_R_block, b.getLabel()));
            ((HtmlTextView) view.findViewById(R.id.riso_value)).setHtmlText(calc.formatBaseRange());
            ((HtmlTextView) view.findViewById(R.id.riso_value)).setTextColor(activity.getResources().getColor(R.color.black));

            // INVISIBLE rather than GONE, so the hidden section still takes up its space in the
            // row.
            view.findViewById(R.id.k20_section).setVisibility(View.INVISIBLE);
            break;
        }
    }

    /**
     * Every controller is asked, without stopping early, and at most one toast is shown however
     * many rows are out of range.
     */
    private void checkTemperatureRange() {
        boolean isAnyRisoInvalid = false;
        for (InsulationRowController b : checks) {
            if (!b.isInRange()) {
                isAnyRisoInvalid = true;
            }
        }
        if (isAnyRisoInvalid) {
            Toast.makeText(activity, R.string.toast_temp_out_of_range, Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Shows the row's own temperature section. When the conductor has a measured temperature
     * (formatted value not "---"), the field is filled and locked. Its background is cleared,
     * input type becomes TYPE_NULL and focus is turned off. Otherwise the field is left editable.
     */
    private void showTemperatureRow(RisoConductor b) {
        for (int i = 0; i < mainRow.getChildCount(); i++) {
            View view = mainRow.getChildAt(i);
            if (!b.getLabel().equals(view.getTag())) {
                continue;
            }

            view.findViewById(R.id.k20_section).setVisibility(View.VISIBLE);

            RangeValueFormatter calc = new RangeValueFormatter(activity, b, measurementValues);

            TemperatureEditText temperatureEt = view.findViewById(R.id.temperature);

            if (!"---".equals(calc.formatTemperature())) {

                // Symbol 1 means Fahrenheit and 0 otherwise; the SymbolSource callbacks below use
                // the same convention.
                temperatureEt.setTemperatureSymbol(calc.isFahrenheit() ? 1 : 0);
                temperatureEt.setText(calc.formatTemperature());
                temperatureEt.setBackgroundResource(android.R.color.transparent);
                temperatureEt.setInputType(InputType.TYPE_NULL);
                temperatureEt.setFocusable(false);
            }


            break;
        }
    }

    /**
     * When switched on in IsolationOnly mode, the global section appears and each row gets its own
     * temperature section. In the other mode, the shared k20 section appears and the per-row
     * sections are hidden. Both paths then check ranges. Switching off hides both sections and
     * restores every row's base values.
     */
    private void onFactorToggled(boolean enabled) {
        if (enabled) {
            Stubs.noOp(activity, R.string.fabric_k20_use);
            if (mode == DisplayMode_IsolationOnly) {
                globalInsulationSection.setVisibility(View.VISIBLE);
                k20Section.setVisibility(View.GONE);

                for (RisoConductor m : measurements) {
                    showTemperatureRow(m);
                }
            } else {
                globalInsulationSection.setVisibility(View.GONE);
                k20Section.setVisibility(View.VISIBLE);


                for (RisoConductor m : measurements) {
                    hideK20Section(m);

                }

            }
            validateTemperatures();
        } else {
            globalInsulationSection.setVisibility(View.GONE);
            k20Section.setVisibility(View.GONE);

            showAllRows();
        }
    }

    /**
     * Scopes lookups to rootView; the return type is taken from the assignment target, so a
     * mismatched view class fails with a ClassCastException at the assignment.
     */
    private <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Same tag match as resetMainRow, but only hides the row's temperature section and leaves its
     * text alone.
     */
    private void hideK20Section(RisoConductor b) {
        for (int i = 0; i < mainRow.getChildCount(); i++) {
            View view = mainRow.getChildAt(i);
            if (!b.getLabel().equals(view.getTag())) {
                continue;
            }

            view.findViewById(R.id.k20_section).setVisibility(View.INVISIBLE);
            break;
        }
    }

    /**
     * Used when temperatures are measured. Each controller reads its own conductor's temperature
     * and unit, and gets no temperature spinner.
     */
    private void setupSolidChecks() {
        // `conductor` is final so the anonymous sources can capture it; each source builds a fresh
        // RangeValueFormatter on every call, so it reflects measurementValues at call time.
        for (final RisoConductor conductor : measurements) {
            InsulationRowController inspector = new InsulationRowController(activity, conductor, measurementValues);

            inspector.setSolidSpinnerSource(this::getSolidSpinner);
            inspector.setInputSource(new EditTextSource() {
                @Override
                public EditText getEditText() {
                    return temperatureEdit;
                }

                @Override
                public String getText() {
                    return new RangeValueFormatter(activity, conductor, measurementValues).
                            formatTemperature();
                }
            });
            inspector.setSymbolSource( new SymbolSource() {
                @Override
                public int getSymbol() {
                    return new RangeValueFormatter(activity, conductor, measurementValues).isFahrenheit() ?
                            1 : 0;
                }

                @Override
                public Spinner getSpinner() {
                    return null;
                }
            });

            checks.add(inspector);
        }
    }

    /**
     * Unlike setupSolidChecks, every controller here gets the shared temperatureSpinner. All
     * controllers share one temperature field and one spinner, so a single entry applies to all
     * rows.
     */
    private void setupTemperatureChecks() {
        for (final RisoConductor m : measurements) {
            InsulationRowController inspector = new InsulationRowController(activity, m, measurementValues);

            inspector.setSolidSpinnerSource(this::getSolidSpinnerOnly);

            inspector.setInputSource(new EditTextSource() {
                @Override
                public EditText getEditText() {
                    return temperatureEdit;
                }

                @Override
                public String getText() {
                    return new RangeValueFormatter(activity, m, measurementValues).
                            formatTemperature();
                }
            });

            inspector.setSymbolSource( new SymbolSource() {
                @Override
                public int getSymbol() {
                    return new RangeValueFormatter(activity, m, measurementValues).isFahrenheit() ?
                            1 : 0;
                }

                @Override
                public Spinner getSpinner() {
                    return temperatureSpinner;
                }
            });

            checks.add(inspector);
        }
    }

    /**
     * Currently only delegates to checkTemperatureRange.
     */
    private void validateTemperatures() {
        checkTemperatureRange();
    }



    /**
     * Adapts the switch listener signature; the button argument is ignored.
     */
    private void onFactorSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        onFactorToggled(isChecked);
    }

    /**
     * Passed as a method reference rather than the value, so controllers read solidSpinner when
     * they need it, after setupListeners has assigned it.
     */
    private Spinner getSolidSpinner() {
        return solidSpinner;
    }
    private Spinner getSolidSpinnerOnly() {
        return solidSpinner;
    }

    /**
     * Listener target for every row controller. It updates the matching main row and then the
     * matching fold section the same way. With the switch off, the value is "---". With it on, the
     * value is base × solidFactor in the accent colour. For example, a base of 200 with
     * solidFactor 1.5 is formatted from 300.
     */
    private void updateRisoValues(RisoConductor m, float temperatureFactor, float solidFactor, boolean isFactorChecked) {
        for (int i = 0; i < mainRow.getChildCount(); i++) {
            View view = mainRow.getChildAt(i);
            if (!m.getLabel().equals(view.getTag())) {
                continue;
            }

            RangeValueFormatter calc = new RangeValueFormatter(activity, m, measurementValues);

            ((HtmlTextView) view.findViewById(R.id.riso_label)).setHtmlText(activity.getString(R.string.riso_k20_autoiso, m.getLabel()));

            HtmlTextView resultTv = view.findViewById(R.id.riso_value);
            if (!isFactorChecked) {
                resultTv.setText("---");
            } else {
                // A solidFactor of exactly -1f is shown as "---" instead of being multiplied.
                if (solidFactor == -1f) {
                    resultTv.setText("---");
                } else {
                    resultTv.setText(calc.formatRangeFor(calc.getBaseValue() * solidFactor));
                }
                resultTv.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }
            break;
        }

        // Fold children without a block_main_value_layout view are skipped; the tag is read from
        // that inner view, not from the fold itself.
        for (int i = 0; i < foldSections.getChildCount(); i++) {
            View fold = foldSections.getChildAt(i);
            View mainValue = fold.findViewById(R.id.block_main_value_layout);
            if (mainValue == null || !m.getLabel().equals(mainValue.getTag())) {
                continue;
            }


            RangeValueFormatter calc = new RangeValueFormatter(activity, m, measurementValues);

            ((HtmlTextView) mainValue.findViewById(R.id.block_riso_label)).setHtmlText(activity.getString(R.string.riso_k20_autoiso, m.getLabel()));

            HtmlTextView resultTv = mainValue.findViewById(R.id.block_riso);

            if (!isFactorChecked) {
                resultTv.setText("---");
            } else {
                if (solidFactor == -1f) {
                    resultTv.setText("---");
                } else {
                    resultTv.setText(calc.formatRangeFor(solidFactor * calc.getBaseValue()));
                }

                resultTv.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }

            break;
        }
    }

    /**
     * The order matters: the list is reset, mode-specific views are bound, the controllers are
     * built, then listeners are attached. The switch state is applied last so it acts on the
     * controllers just built.
     */
    private void setupListeners() {
        checks = new ArrayList<>(10);

        if (mode == DisplayMode_IsolationOnly) {
            solidSpinner = findViewById(R.id.solid_insulation_spinner_only);
            setupSolidChecks();
        } else {
            solidSpinner = findViewById(R.id.solid_insulation_spinner);
            temperatureEdit = findViewById(R.id.temperature);
            temperatureSpinner = findViewById(R.id.temperature_spinner);

            temperatureEdit.addTextChangedListener(new DecimalInputWatcher(temperatureEdit));
            setupTemperatureChecks();
        }

        // Any solid-insulation selection re-runs the range check, which may show the toast.
        solidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkTemperatureRange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (temperatureSpinner != null) {
            temperatureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    checkTemperatureRange();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Registered only after every controller exists, so each one reports to updateRisoValues.
        for (InsulationRowController c : checks) {
            c.setUpdateListener(this::updateRisoValues);
        }

        // Runs once the checks of this refresh exist, since a switch that is already on validates them.
        onFactorToggled(factorSwitch.isChecked());
    }

    /**
     * Restores each conductor's main row and fold section to base values; this is used when the
     * switch goes off.
     */
    private void showAllRows() {
        for (RisoConductor m : measurements) {
            resetMainRow(m);
            updateFoldRow(m);
        }
    }

    /**
     * Fold-section counterpart of resetMainRow: plain label and base range in black, first match
     * only.
     */
    private void updateFoldRow(RisoConductor m) {

        for (int i = 0; i < foldSections.getChildCount(); i++) {
            View fold = foldSections.getChildAt(i);
            View mainValue = fold.findViewById(R.id.block_main_value_layout);
            if (mainValue == null || !m.getLabel().equals(mainValue.getTag())) {
                continue;
            }

            RangeValueFormatter calc = new RangeValueFormatter(activity, m, measurementValues);

            ((HtmlTextView) mainValue.findViewById(R.id.block_riso_label)).setHtmlText(activity.getString(R.string.measure_label_R_block, m.getLabel()));
            ((HtmlTextView) mainValue.findViewById(R.id.block_riso)).setHtmlText(calc.formatBaseRange());
            ((HtmlTextView) mainValue.findViewById(R.id.block_riso)).setTextColor(activity.getResources().getColor(R.color.black));


            break;
        }
    }

    /**
     * Block numbers count from 1 in list order, so the third conductor gets block 3.
     */
    public void createMeasurementViews() {
        int blockNumber = 0;
        for (RisoConductor m : measurements) {
            blockNumber++;
            RisoSectionView sectionBuilder = new RisoSectionView(activity, m, measurementValues, blockNumber);
            sectionBuilder.addMainView(mainRow);
        }
    }

    /**
     * One measured temperature is enough to switch to measured mode. Otherwise temperatures are
     * user-entered. The listeners are then rebuilt.
     */
    public void refresh() {
        // Starts from the user-entered mode; a single conductor whose formatted temperature is not
        // "---" switches it to IsolationOnly.
        mode = DisplayMode_IsolationAndTemperature;
        for (RisoConductor m : measurements) {
            RangeValueFormatter calc = new RangeValueFormatter(activity, m, measurementValues);
            if (!calc.formatTemperature().equals("---")) {
                mode = DisplayMode_IsolationOnly;
                break;
            }
        }


        setupListeners();
    }

    /**
     * Returns whatever the matching row currently shows (base or scaled), or null when no child's
     * tag equals the label, for example before createMeasurementViews.
     */
    public CharSequence getRisoText(RisoConductor b) {
        for (int i = 0; i < mainRow.getChildCount(); i++) {
            View view = mainRow.getChildAt(i);
            if (b.getLabel().equals(view.getTag())) {
                return ((HtmlTextView) view.findViewById(R.id.riso_value)).getText();
            }
        }

        return null;
    }

    /**
     * Builds the rows, then wires the switch, which refresh needs.
     */
    public void initialize() {
        createMeasurementViews();
        setupFactorSwitch();
    }

    /**
     * Must run before refresh, which reads factorSwitch.isChecked().
     */
    public void setupFactorSwitch() {
        factorSwitch = findViewById(R.id.factor_switch);
        factorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFactorSwitchChanged(buttonView, isChecked));
    }

    public boolean isFactorChecked(){
        return factorSwitch.isChecked();
    }

}
