/*
 * Checks the settings screen's list of paired meters against Realm. setUp stores two meters: one
 * with no description and one named "Lab". The single test renames each meter through its dialog,
 * once with Save and once with the keyboard's Done action, then removes one. The test's own Realm
 * instance is opened in setUp and closed in tearDown, and description() reads through it to see
 * what the screen wrote.
 */
package pl.zalravik.micmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.zalravik.db.models.PairedMeter;
import pl.zalravik.micmobile.R;

/** Settings list the stored paired meters, rename one and remove another. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Kept open for the whole test so that description() can query after each UI step.
     */
    private Realm realm;

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // This meter has no description, so its row shows the "Set alternative name" hint.
        realm.copyToRealm(new PairedMeter("00:11:22:33:44:55", "MIC-10k1"));
        realm.copyToRealm(new PairedMeter("66:77:88:99:AA:BB", "MIC-15k1", "Lab"));
        realm.commitTransaction();
    }

    @After
    public void tearDown() {
        realm.close();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no meter with that address is stored, which the removal check relies on.
     */
    private String description(String mac) {
        PairedMeter m = realm.where(PairedMeter.class).equalTo("macAddress", mac).findFirst();
        return m == null ? null : m.realmGet$meterDescription();
    }

    @Test
    public void listsRenamesAndRemovesPairedMeters() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The version line is checked as a literal string.
        assertEquals("Version 2.2.5", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        LinearLayout list = activity.findViewById(R.id.paired_devices);
        assertEquals(3, list.getChildCount()); // two rows with a divider between them
        assertEquals("MIC-10k1 00:11:22:33:44:55", text(list.getChildAt(0), R.id.mac_address));
        assertEquals("Set alternative name", text(list.getChildAt(0), R.id.meter_description));
        assertEquals("Lab", text(list.getChildAt(2), R.id.meter_description));

        // rename through the Save button
        list.getChildAt(0).performClick();
        // The dialog opened by the row click is the latest one. Save writes the new name to Realm
        // and refreshes the row's text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("Workshop");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Workshop", description("00:11:22:33:44:55"));
        assertEquals("Workshop", text(list.getChildAt(0), R.id.meter_description));

        // rename through the keyboard's Done action; the field starts with the current name
        list.getChildAt(2).performClick();
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.edit_name);
        // The dialog opens pre-filled with the current description.
        assertEquals("Lab", edit.getText().toString());
        edit.setText("Office");
        // The Done action saves in the same way as the Save button.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Office", description("66:77:88:99:AA:BB"));
        assertEquals("Office", text(list.getChildAt(2), R.id.meter_description));

        // remove the first meter
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        // Removing a meter deletes its Realm row and takes away both its row and the divider,
        // leaving one child.
        assertNull(description("00:11:22:33:44:55"));
        assertEquals(1, list.getChildCount());
        assertEquals("MIC-15k1 66:77:88:99:AA:BB", text(list.getChildAt(0), R.id.mac_address));
    }
}
