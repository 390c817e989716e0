/*
 * Trims an EditText's content after each edit to at most three characters before the decimal
 * separator and one after it. afterTextChanged hands the field to formatInput, which reads the
 * current text, runs limitDecimal and writes back only when something was cut. When the watcher is
 * attached to that field, the write fires it again, and the second pass finds nothing to change,
 * so it stops.
 */
package app.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class DecimalInputWatcher implements TextWatcher {

    private EditText editText;

    public DecimalInputWatcher(EditText editText) {
        this.editText = editText;
    }

    /**
     * Keeps at most maxInt characters before the first separator and maxDecimal after it, and
     * stops at the first character over either limit or at a second separator. With 3 and 1,
     * "1234.5" gives "123", "12.345" gives "12.3" and "1.2." gives "1.2".
     */
    private static String limitDecimal(String source, int maxInt, int maxDecimal) {
        String in = "";
        boolean decimal = false;
        int intLen = 0;
        int decLen = 0;
        // A leading dot or comma gets a 0 in front, and that 0 counts toward maxInt: ",25" becomes
        // "0,25" and then "0,2".
        if(source.charAt(0) == '.' || source.charAt(0) == ',') {
            source = "0" + source;
        }

        int l = source.length();
        for(int i = 0; i < l; i++) {
            char c = source.charAt(i);
            // Once a separator has been seen, every later character takes this branch; either
            // separator is kept as typed.
            if(c == '.' || c == ',' || decimal) {
                if(c == '.' || c == ',') {
                    if(decimal) {
                        break;
                    }
                    decimal = true;
                    in += c;
                    continue;
                }
                if(++decLen > maxDecimal) {
                    break;
                }
            } else {
                 if(++intLen > maxInt) {
                     break;
                 }
            }
            in += c;
        }
        return in;
    }

    public static void formatInput(EditText editText, Editable s) {
        String str = editText.getText().toString();
        // Also keeps limitDecimal from calling charAt(0) on an empty string, which would throw.
        if(str.isEmpty()) {
            return;
        }

        String result = limitDecimal(str, 3, 1);

        // Set the new string to the text box
        if(!result.equals(str)) {
            editText.setText(result);
            // Puts the cursor after the last kept character.
            editText.setSelection(result.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        formatInput(editText, s);
    }
}
