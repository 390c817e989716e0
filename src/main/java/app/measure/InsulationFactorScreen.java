/*
 * Shows an insulation-resistance reading that, when a switch is on, is multiplied by a factor
 * looked up from the entered temperature, the temperature unit and the insulation type. When the
 * switch is off, the plain base value is shown instead. initViews must run before anything else,
 * because it binds the view fields every other method reads. It also wires the switch, both
 * spinners and the temperature field so that each change reaches updateRiso. refreshFactorSection
 * switches the section's visibility, label and colour for the switch state, then recomputes the
 * reading.
 */
package app.measure;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import app.measure3.MultiRangeValueFormatter;

import app.util.Stubs;

import app.widget.DecimalInputWatcher;

import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.views.HtmlTextView;

public class InsulationFactorScreen {

    private final Activity activity;
    private final MultiRangeValueFormatter model;
    /**
     * Each screen owns its own RangeTable, which does the factor lookup, the locale-aware float
     * parsing and the temperature range check.
     */
    private final RangeTable calculator;

    private HtmlTextView risoLabel;
    private HtmlTextView risoValue;
    private EditText temperatureInput;
    private Spinner temperatureSpinner;
    private Spinner insulationSpinner;
    private Switch factorSwitch;
    private View k20Section;

    public InsulationFactorScreen(Activity activity, MultiRangeValueFormatter model) {
        this.activity = activity;
        this.model = model;
        this.calculator = new RangeTable();
    }

    // Shows the plain value, or the factor-corrected one when the switch is on; -1 marks a missing factor.
    private void updateRiso() {
        // With the switch off, no temperature parsing or range check happens, so no toast can
        // appear.
        if (!factorSwitch.isChecked()) {
            risoValue.setText(model.formatBaseRange());
            return;
        }

        String inputText = temperatureInput.getText().toString();
        // The spinner position itself serves as the unit code handed to the calculator; initViews
        // selects 1 for Fahrenheit and 0 otherwise.
        int temperatureUnit = temperatureSpinner.getSelectedItemPosition();
        float factor = calculator.convertValue(inputText, insulationSpinner.getSelectedItemPosition(), temperatureUnit);
        float temperature = RangeTable.parseLocaleFloat(inputText);

        boolean outOfRange = calculator.isOutOfRange(temperature, temperatureUnit);
        // A lone minus sign counts as an empty entry, so starting to type a negative temperature
        // does not trigger the out-of-range toast.
        String displayText = inputText.equals("-") ? "" : inputText;
        // An empty field is always valid; if its lookup also gives -1, the next branch shows "---"
        // without a toast.
        boolean valid = (!outOfRange && factor != -1) || TextUtils.isEmpty(displayText);

        if (!valid) {
            Toast.makeText(activity, R.string.toast_temp_out_of_range, Toast.LENGTH_SHORT).show();
            risoValue.setText("---");
        } else if (factor == -1) {
            risoValue.setText("---");
        } else {
            // The factor scales the model's base value before formatting; for example, factor 2
            // with base 100 formats 200.
            risoValue.setText(model.formatRangeFor(factor * model.getBaseValue()));
        }
    }

    /**
     * The generic return lets the field assignments skip casts; a wrong view type for an id fails
     * at the assignment.
     */
    private <T extends View> T findView(int id) {
        return activity.findViewById(id);
    }

    private void onFactorToggled(CompoundButton button, boolean checked) {
        // The arguments are ignored; the refresh reads the switch state directly.
        refreshFactorSection();
    }

    private void refreshFactorSection() {
        if (factorSwitch.isChecked()) {
            k20Section.setVisibility(View.VISIBLE);
            risoLabel.setHtmlText(activity.getString(R.string.riso20));
            risoValue.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            Stubs.noOp(activity, R.string.fabric_k20_use);
        } else {
            k20Section.setVisibility(View.GONE);
            risoLabel.setHtmlText(activity.getString(R.string.measure_label_R_ISO));
            risoValue.setTextColor(activity.getResources().getColor(R.color.cool_grey));
        }
        updateRiso();
    }

    public void initViews() {
        k20Section = findView(R.id.k20_section);
        factorSwitch = findView(R.id.factor_switch);
        risoLabel = findView(R.id.riso_label);
        risoValue = findView(R.id.riso);
        temperatureInput = findView(R.id.temperature);
        temperatureSpinner = findView(R.id.temperature_spinner);
        insulationSpinner = findView(R.id.solid_insulation_spinner);

        factorSwitch.setOnCheckedChangeListener((button, checked) -> onFactorToggled(button, checked));

        temperatureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRiso();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        insulationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRiso();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        temperatureInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is formatted first, so updateRiso reads the formatted text.
                DecimalInputWatcher.formatInput(temperatureInput, editable);
                updateRiso();
            }
        });

        // This applies the section layout for the switch's starting state. The setText call that
        // follows fires the text watcher, so the reading is computed again from the model's
        // temperature.
        refreshFactorSection();
        temperatureInput.setText(model.formatTemperature());
        temperatureSpinner.setSelection(model.isFahrenheit() ? 1 : 0);
    }
}
