/*
 * Settings screen that lists paired meters from PairedMeters and lets the user rename or remove
 * each one, with buttons that open web links from string resources and the app's store page.
 * PairedMeters is created in onCreate after the views are built and closed in onDestroy. Every
 * rename or removal writes through it and then rebuilds the list with refreshDevices. A rename can
 * be confirmed with either the dialog's save button or the keyboard's Done action, and both store
 * the typed text as the meter description.
 */
package pl.zalravik.micmobile.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import io.realm.RealmResults;

import app.util.AppUtils;
import app.util.Stubs;
import app.util.UiUtils;

import pl.zalravik.db.PairedMeters;
import pl.zalravik.db.models.PairedMeter;
import pl.zalravik.micmobile.R;

public class SettingsActivity extends AppCompatActivity {
    private PairedMeters pairedMeters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before refreshDevices, which looks up the paired_devices layout set
        // by setContentView.
        initViews();

        pairedMeters = new PairedMeters();
        refreshDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the PairedMeters instance created in onCreate.
        pairedMeters.closeDb();
    }

    private void initViews() {
        setContentView(R.layout.activity_settings);
        UiUtils.applyWindowFlag(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        final String versionName = "2.2.5";
        final TextView appVersion = findViewById(R.id.app_version);
        // The version shown is a fixed string formatted into the settings_app_version resource.
        appVersion.setText(getString(R.string.settings_app_version, versionName));

        findViewById(R.id.privacy_policy).setOnClickListener(this::onPrivacyPolicyClicked);
        findViewById(R.id.zalravik_logo).setOnClickListener(this::onZalravikLogoClicked);
        findViewById(R.id.rate_app).setOnClickListener(this::onRateAppClicked);
        findViewById(R.id.rst_logo).setOnClickListener(this::onRstLogoClicked);
    }

    /**
     * Rebuilds the device list from scratch: existing rows are removed, then one row is inflated
     * per paired meter, with a divider between rows but none after the last. For three meters the
     * layout gets row, divider, row, divider, row; a null or empty result shows a single
     * placeholder view instead.
     */
    private void refreshDevices() {
        final RealmResults<PairedMeter> devices = pairedMeters.getAll();

        final LinearLayout devicesLayout = findViewById(R.id.paired_devices);
        devicesLayout.removeAllViews();

        if (devices == null || devices.size() == 0) {
            final View textView = LayoutInflater.from(this).inflate(R.layout.partial_none, null);
            devicesLayout.addView(textView);
            return;
        }

        for (int i = 0; i < devices.size(); ++i) {
            final PairedMeter device = devices.get(i);

            final View deviceListItem = LayoutInflater.from(this).inflate(R.layout.partial_item_paired_device, null);

            String description = device.realmGet$meterDescription();
            // Meters without a description show a prompt text in place of a name.
            if (TextUtils.isEmpty(description))
                description = getString(R.string.settings_set_alternative_name);

            ((TextView) deviceListItem.findViewById(R.id.mac_address)).setText(String.format("%s %s", device.realmGet$meterName(), device.realmGet$macAddress()));
            ((TextView) deviceListItem.findViewById(R.id.meter_description)).setText(description);
            // Each row keeps its own device, so a tap opens the rename dialog for that meter and
            // its remove button deletes that meter.
            deviceListItem.setOnClickListener((v) -> onDeviceClicked(device, v));
            deviceListItem.findViewById(R.id.remove).setOnClickListener((v) -> onRemoveClicked(device, v));

            devicesLayout.addView(deviceListItem);

            if (devices.size() > 1) {
                if (i + 1 < devices.size()) {
                    final View divider = LayoutInflater.from(this).inflate(R.layout.partial_divider, null);
                    devicesLayout.addView(divider);
                }
            }
        }
    }

    private void onDeviceClicked(final PairedMeter device, final View view) {
        showRenameDialog(device);
    }

    private void onRemoveClicked(final PairedMeter device, final View view) {
        // Deletion is keyed by MAC address, then the list is rebuilt so the removed row
        // disappears.
        pairedMeters.delete(device.realmGet$macAddress());
        refreshDevices();
    }

    private void onBackClicked(final View view) {
        finish();
    }

    private void onPrivacyPolicyClicked(final View view) {
        AppUtils.openUrl(this, getString(R.string.privacy_policy_link_web));
    }

    private void onZalravikLogoClicked(final View view) {
        AppUtils.openUrl(this, getString(R.string.zalravik_link_web));
    }

    private void onRateAppClicked(final View view) {
        AppUtils.openUrl(this, "market://details?id=pl.zalravik.micmobile");
    }

    private void onRstLogoClicked(final View view) {
        AppUtils.openUrl(this, getString(R.string.rst_link_web));
    }

    public static void start(final Activity activity) {
        final Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    private void showRenameDialog(final PairedMeter device) {
        Stubs.noOp(this, R.string.fabric_rename_meter);

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_rename_device, null);
        final EditText editName = view.findViewById(R.id.edit_name);
        // Prefills an existing description and puts the cursor at its end; without a description
        // the field starts blank.
        if (!TextUtils.isEmpty(device.realmGet$meterDescription())) {
            editName.setText(device.realmGet$meterDescription());
            editName.setSelection(device.realmGet$meterDescription().length());
        }
        final Dialog dialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.dialog_title_rename)
                .setView(view)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .setPositiveButton(R.string.dialog_button_save, (d, w) -> SettingsActivity.this.onRenameConfirmed(editName, device, d, w))
                .create();
        dialog.show();

        // The keyboard's Done action saves the same way as the save button.
        editName.setOnEditorActionListener((v, actionId, event) -> {
            return onRenameEditorAction(dialog, device, v, actionId, event);
        });
    }

    /**
     * Only IME_ACTION_DONE is handled; any other action returns false so default editor handling
     * runs. The text is read before the dialog is dismissed, written inside pairedMeters.update,
     * and then the list is rebuilt.
     */
    private boolean onRenameEditorAction(Dialog dialog, PairedMeter device, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final String description = v.getText().toString();
            dialog.dismiss();
            pairedMeters.update(() -> updateDescription(device, description));

            refreshDevices();
            return true;
        }
        return false;
    }

    /**
     * Save-button path. An empty text stores an empty description, which the rebuilt list then
     * shows as the rename prompt.
     */
    private void onRenameConfirmed(EditText editName, PairedMeter device, DialogInterface d, int w) {
        final String description = editName.getText().toString();
        d.dismiss();

        pairedMeters.update(() -> setDescriptionValue(device, description));

        refreshDevices();
    }

    /**
     * This setter and updateDescription are each called only from the block given to
     * pairedMeters.update.
     */
    private static void setDescriptionValue(PairedMeter device, String description) {
        device.realmSet$meterDescription(description);
    }

    private static void updateDescription(PairedMeter device, final String description) {
        device.realmSet$meterDescription(description);
    }

}
