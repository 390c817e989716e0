package app.insulation;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;
import java.util.function.Supplier;

import app.measure.RangeTable;
import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

/**
 * K20 factor of one conductor row: reads the temperature, its unit and the solid insulation type,
 * looks the factor up in the RangeTable and hands it to the update listener.
 */
public class InsulationRowController {

    public interface UpdateListener {
        void onUpdate(RisoConductor conductor, float temperatureFactor, float solidFactor, boolean isFactorChecked);
    }

    private final RisoConductor conductor;
    private final RangeTable table = new RangeTable();

    private Supplier<Spinner> solidSpinnerSource;
    private EditTextSource inputSource;
    private SymbolSource symbolSource;
    private UpdateListener updateListener;

    /**
     * The activity and the values are not read: the sources give what the row needs.
     */
    public InsulationRowController(Activity activity, RisoConductor conductor, List<MeasurementValue> values) {
        this.conductor = conductor;
    }

    public void setSolidSpinnerSource(Supplier<Spinner> solidSpinnerSource) {
        this.solidSpinnerSource = solidSpinnerSource;
    }

    /**
     * A shared input is watched, so every edit updates the row.
     */
    public void setInputSource(EditTextSource inputSource) {
        this.inputSource = inputSource;
        EditText input = inputSource.getEditText();
        if (input != null) {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    isInRange();
                }
            });
        }
    }

    public void setSymbolSource(SymbolSource symbolSource) {
        this.symbolSource = symbolSource;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    private String readTemperature() {
        EditText input = inputSource.getEditText();
        return input != null ? input.getText().toString() : inputSource.getText();
    }

    private int readSymbol() {
        Spinner unit = symbolSource.getSpinner();
        return unit != null ? unit.getSelectedItemPosition() : symbolSource.getSymbol();
    }

    /**
     * Recomputes the row and tells whether its temperature lies inside the table. No temperature
     * (empty, a lone "-" or "---") counts as in range and leaves the factor unchecked.
     */
    public boolean isInRange() {
        String text = readTemperature();
        int symbol = readSymbol();
        Spinner solid = solidSpinnerSource.get();
        int column = solid != null ? solid.getSelectedItemPosition() : 0;

        boolean noTemperature = TextUtils.isEmpty(text) || "-".equals(text) || "---".equals(text);
        boolean inRange = noTemperature || !table.isOutOfRange(RangeTable.parseLocaleFloat(text), symbol);
        if (updateListener != null) {
            updateListener.onUpdate(conductor, table.convertValue(text, 0, symbol),
                    table.convertValue(text, column, symbol), !noTemperature && inRange);
        }
        return inRange;
    }
}
