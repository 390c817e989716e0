/*
 * Shows a modal rename prompt: a single-line text field prefilled with the current name, capped at
 * 250 characters. Pressing OK, or DONE on the keyboard, passes the text to the listener and closes
 * the dialog. Cancel and other dismissals never call the listener. show builds and displays the
 * dialog in one call.
 */
package app.bluetooth.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.UiUtils;

import pl.zalravik.micmobile.R;

/**
 * Dialogowe okno do zmiany nazwy elementu listy
 */
public class RenameDialog {

    private EditText editText;
    private RenameListener listener;
    private String initialText;
    private Activity activity;
    /**
     * Set by buildDialog and read by onEditorAction to reach the OK button, so it is filled before
     * the field can fire an action.
     */
    private androidx.appcompat.app.AlertDialog dialog;

    /**
     * Private: instances are created only through show.
     */
    private RenameDialog(Activity activity, String initialText, RenameListener listener) {
        this.activity = activity;
        this.initialText = initialText;
        this.listener = listener;
    }

    public interface RenameListener {
        void onNameEntered(String newName);
    }

    private androidx.appcompat.app.AlertDialog buildDialog() {
        editText = new EditText(activity);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setSingleLine();
        editText.setText(initialText);

        LinearLayout mContainer = new LinearLayout(activity);
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Margins of 24 dp horizontally and 6 dp vertically, converted to pixels for the screen
        // density.
        int hor = UiUtils.dpToPx(activity, 24);
        int ver = UiUtils.dpToPx(activity, 6);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(hor, ver, hor, ver);
        editText.setLayoutParams(lp);

        mContainer.addView(editText);
        // Runs after setText, so the cursor lands after the prefilled name; for "Pump 1" that is
        // position 6.
        editText.setSelection(editText.getText().length());

        dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle(R.string.dialog_title_rename)
                .setView(mContainer)
                .setOnDismissListener(RenameDialog::onDismissClicked)
                .setNegativeButton(R.string.dialog_button_cancel, RenameDialog::onCancelClicked)
                .setPositiveButton(R.string.dialog_button_ok, this::onOkClicked)
                .create();

        //Akceptacja nowej nazwy klawiszem DONE klawiatury
        editText.setOnEditorActionListener((textView, actionId, keyEvent)
                -> this.onEditorAction(textView, actionId, keyEvent)
        );

        return dialog;
    }

    private static void onDismissClicked(DialogInterface dialogInterface) {

    }

    private static void onCancelClicked(DialogInterface dialogInterface, int i) {

    }

    private void onOkClicked(DialogInterface dialogInterface, int i) {
        // The text goes to the listener as typed. An empty or unchanged name is not checked here.
        listener.onNameEntered(editText.getText().toString());
        dialogInterface.dismiss();
    }

    /**
     * DONE goes through performClick on the OK button, so both paths share onOkClicked. Other
     * actions return false and keep their default handling.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return true;
        } else {
            return false;
        }
    }

    public static void show(Activity activity, String initialText, RenameListener listener) {
        new RenameDialog(activity, initialText, listener).buildDialog().show();
    }
}
