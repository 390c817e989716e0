package app.insulation;

import android.widget.EditText;

/**
 * Where a row reads its temperature: the shared input, or (when that is null) the measured text.
 */
public interface EditTextSource {
    EditText getEditText();

    String getText();
}
