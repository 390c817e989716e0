package app.insulation;

import android.widget.Spinner;

/**
 * Where a row reads its temperature unit: the unit spinner, or (when that is null) the measured
 * symbol, 0 Celsius and 1 Fahrenheit.
 */
public interface SymbolSource {
    int getSymbol();

    Spinner getSpinner();
}
