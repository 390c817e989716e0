/*
 * Filters measurement records by an optional date range and by a set of method flags, and keeps
 * those choices in the app's default shared preferences. The constructor loads saved state into
 * fields, and bindViews must then run so the labels, dates and check marks reflect it. The click
 * handlers change only the fields and their views; nothing is saved until apply passes the range
 * check and writes every field, then notifies the listener. matches reads the fields to accept or
 * reject one record, and reset brings back the last saved state.
 */
package app.filter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Toast;

import java.util.Calendar;

import app.util.DateUtils;
import app.util.Stubs;

import app.widget.ImageSpanHelper;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

public class MeasurementFilterPanel extends FilterCriteria {

    /**
     * Keys in the default shared preferences. Dates are stored as epoch milliseconds, with 0
     * meaning no date, and each flag defaults to false when its key is missing.
     */
    private static final String PREFS_KEY_FROM = "prefs_key_from";
    private static final String PREFS_KEY_TO = "prefs_key_to";
    private static final String PREFS_KEY_R_CONT = "prefs_key_r_cont";
    private static final String PREFS_KEY_R_ISO = "prefs_key_r_iso";
    private static final String PREFS_KEY_R_ISO_AUTOISO = "prefs_key_r_iso_autoiso";
    private static final String PREFS_KEY_R_ISO_BURN = "prefs_key_r_iso_burn";
    private static final String PREFS_KEY_DD_R_ISO = "prefs_key_dd_r_iso";
    private static final String PREFS_KEY_DD_R_ISO_AUTOISO = "prefs_key_dd_r_iso_autoiso";
    private static final String PREFS_KEY_SV_R_ISO = "prefs_key_sv_r_iso";
    private static final String PREFS_KEY_SV_R_ISO_AUTOISO = "prefs_key_sv_r_iso_autoiso";

    private Activity activity;
    private ApplyListener listener;

    /**
     * A null date means that end of the range is unset. toDate is always stored as the last
     * millisecond of its chosen day.
     */
    private Calendar sinceDate;
    private Calendar toDate;
    private boolean rCont;
    private boolean rIso;
    private boolean rIsoAutoiso;
    private boolean rIsoBurn;
    private boolean ddRIso;
    private boolean ddRIsoAutoiso;
    private boolean svRIso;
    private boolean svRIsoAutoiso;

    private Button sinceButton;
    private Button toButton;
    private Button clearDateButton;
    private Button clearMethodButton;
    private CheckedTextView rContCheck;
    private CheckedTextView rIsoCheck;
    private CheckedTextView rIsoAutoisoCheck;
    private CheckedTextView rIsoBurnCheck;
    private CheckedTextView ddRIsoCheck;
    private CheckedTextView ddRIsoAutoisoCheck;
    private CheckedTextView svRIsoCheck;
    private CheckedTextView svRIsoAutoisoCheck;
    private Button applyButton;

    /**
     * Only loads state here, because the views do not exist until bindViews runs.
     */
    public MeasurementFilterPanel(Activity activity) {
        this.activity = activity;
        loadPreferences();
    }

    @Override
    public int getFilterCount() {
        // A complete date range counts as one filter and each set flag as one more. For example, a
        // range plus two flags gives 3.
        return countActiveFilters(true);
    }

    @Override
    public void bindViews() {
        // On API level 19 and below, the view with id margin is hidden.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            findFilterView(R.id.margin).setVisibility(View.GONE);
        }
        clearDateButton = findFilterView(R.id.clear_date);
        clearMethodButton = findFilterView(R.id.clear_method);

        sinceButton = findFilterView(R.id.since_content);
        toButton = findFilterView(R.id.to_content);
        rContCheck = findFilterView(R.id.filter_r_cont);
        rIsoCheck = findFilterView(R.id.filter_r_iso);
        rIsoAutoisoCheck = findFilterView(R.id.filter_r_iso_autoiso);
        rIsoBurnCheck = findFilterView(R.id.filter_r_iso_burn);
        ddRIsoCheck = findFilterView(R.id.filter_dd_r_iso);
        ddRIsoAutoisoCheck = findFilterView(R.id.filter_dd_r_iso_autoiso);
        svRIsoCheck = findFilterView(R.id.filter_sv_r_iso);
        svRIsoAutoisoCheck = findFilterView(R.id.filter_sv_r_iso_autoiso);
        applyButton = findFilterView(R.id.apply);

        // These calls need the views found above, so they must come after the lookups.
        setCheckLabels();
        updateDateLabels();
        syncChecks();
        bindClickListeners();
    }

    @Override
    public boolean matches(StructureObject measurement) {
        Calendar date = DateUtils.newCalendar();
        date.setTime(measurement.realmGet$measureDate());

        // Only a complete range filters records. before and after are strict, so records dated
        // exactly on either bound pass.
        if (isDateRangeComplete() && (date.before(sinceDate) || date.after(toDate))) {
            return false;
        }

        // With no method flag set, every record that got past the date check is accepted.
        if (countActiveFilters(false) == 0) {
            return true;
        }

        // The flags are ORed, so one matching flag is enough. For example, with only ddRIsoAutoiso
        // set, a type 3 record whose value reads 6 is not standard and is rejected.
        boolean matches = false;
        boolean standard = isStandardMeasure(measurement);
        if (rCont && measurement.realmGet$measureType() == 2) {
            matches = true;
        }
        if (rIsoAutoiso && measurement.realmGet$measureType() == 1 && standard) {
            matches = true;
        }
        if (rIso && measurement.realmGet$measureType() == 1 && !standard) {
            matches = true;
        }
        if (rIsoBurn && measurement.realmGet$measureType() == 5) {
            matches = true;
        }
        if (ddRIso && measurement.realmGet$measureType() == 3 && !standard) {
            matches = true;
        }
        if (ddRIsoAutoiso && measurement.realmGet$measureType() == 3 && standard) {
            matches = true;
        }
        if (svRIso && measurement.realmGet$measureType() == 4 && !standard) {
            matches = true;
        }
        if (svRIsoAutoiso && measurement.realmGet$measureType() == 4 && standard) {
            matches = true;
        }
        return matches;
    }

    @Override
    public void reset() {
        // Clearing first matters because loadPreferences only assigns dates that are stored as
        // non-zero. Without it, an unsaved picked date would survive when the saved value is 0.
        // The net effect is to drop unsaved edits and restore the last applied state. The views
        // must already be bound.
        clearDates();
        clearMethods();
        loadPreferences();
        updateDateLabels();
        syncChecks();
    }

    @Override
    public void setListener(ApplyListener listener) {
        this.listener = listener;
    }

    private void bindClickListeners() {
        sinceButton.setOnClickListener(this::onSinceClick);
        toButton.setOnClickListener(this::onToClick);
        clearDateButton.setOnClickListener(this::onClearDateClick);
        clearMethodButton.setOnClickListener(this::onClearMethodClick);
        rContCheck.setOnClickListener(this::onRContClick);
        rIsoCheck.setOnClickListener(this::onRIsoClick);
        rIsoAutoisoCheck.setOnClickListener(this::onRIsoAutoisoClick);
        rIsoBurnCheck.setOnClickListener(this::onRIsoBurnClick);
        ddRIsoCheck.setOnClickListener(this::onDdRIsoClick);
        ddRIsoAutoisoCheck.setOnClickListener(this::onDdRIsoAutoisoClick);
        svRIsoCheck.setOnClickListener(this::onSvRIsoClick);
        svRIsoAutoisoCheck.setOnClickListener(this::onSvRIsoAutoisoClick);
        applyButton.setOnClickListener(this::onApplyClick);
    }

    /**
     * Also refreshes the buttons, so this needs bindViews to have run.
     */
    private void clearDates() {
        sinceDate = null;
        toDate = null;
        updateDateLabels();
    }

    private void clearMethods() {
        rCont = false;
        rIso = false;
        rIsoAutoiso = false;
        rIsoBurn = false;
        ddRIso = false;
        ddRIsoAutoiso = false;
        svRIso = false;
        svRIsoAutoiso = false;
        syncChecks();
    }

    /**
     * With considerDate false, it counts only the method flags, which is how matches detects that
     * no method is selected.
     */
    public int countActiveFilters(boolean considerDate) {
        int count = 0;
        if (considerDate && isDateRangeComplete()) {
            count++;
        }
        if (rCont) {
            count++;
        }
        if (rIso) {
            count++;
        }
        if (rIsoAutoiso) {
            count++;
        }
        if (rIsoBurn) {
            count++;
        }
        if (ddRIso) {
            count++;
        }
        if (ddRIsoAutoiso) {
            count++;
        }
        if (svRIso) {
            count++;
        }
        if (svRIsoAutoiso) {
            count++;
        }
        return count;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Given the checks in isDateRangeValid, this is true only when both dates are set and since is
     * strictly earlier than to.
     */
    private boolean isDateRangeComplete() {
        return isDateRangeValid() && sinceDate != null && toDate != null;
    }

    /**
     * Valid means both dates are unset, or both are set with since earlier than to. A since-only
     * range fails the second check, and a to-only range fails the final return, because since is
     * null and to is not.
     */
    private boolean isDateRangeValid() {
        if (sinceDate != null && toDate != null && sinceDate.getTimeInMillis() >= toDate.getTimeInMillis()) {
            return false;
        }
        if (sinceDate != null && toDate == null) {
            return false;
        }
        return sinceDate != null || toDate == null;
    }

    private void loadPreferences() {
        SharedPreferences prefs = getPreferences();
        // A stored 0, or a missing key, leaves the field as it was rather than nulling it.
        long from = prefs.getLong(PREFS_KEY_FROM, 0L);
        long to = prefs.getLong(PREFS_KEY_TO, 0L);
        if (from > 0L) {
            sinceDate = DateUtils.fromMillis(from);
        }
        if (to > 0L) {
            toDate = DateUtils.fromMillis(to);
        }
        rCont = prefs.getBoolean(PREFS_KEY_R_CONT, false);
        rIso = prefs.getBoolean(PREFS_KEY_R_ISO, false);
        rIsoAutoiso = prefs.getBoolean(PREFS_KEY_R_ISO_AUTOISO, false);
        rIsoBurn = prefs.getBoolean(PREFS_KEY_R_ISO_BURN, false);
        ddRIso = prefs.getBoolean(PREFS_KEY_DD_R_ISO, false);
        ddRIsoAutoiso = prefs.getBoolean(PREFS_KEY_DD_R_ISO_AUTOISO, false);
        svRIso = prefs.getBoolean(PREFS_KEY_SV_R_ISO, false);
        svRIsoAutoiso = prefs.getBoolean(PREFS_KEY_SV_R_ISO_AUTOISO, false);
    }

    private void savePreferences() {
        // A null date is written as 0, which loadPreferences treats as unset. apply writes in the
        // background.
        getPreferences().edit()
                .putLong(PREFS_KEY_FROM, sinceDate != null ? sinceDate.getTimeInMillis() : 0L)
                .putLong(PREFS_KEY_TO, toDate != null ? toDate.getTimeInMillis() : 0L)
                .putBoolean(PREFS_KEY_R_CONT, rCont)
                .putBoolean(PREFS_KEY_R_ISO, rIso)
                .putBoolean(PREFS_KEY_R_ISO_AUTOISO, rIsoAutoiso)
                .putBoolean(PREFS_KEY_R_ISO_BURN, rIsoBurn)
                .putBoolean(PREFS_KEY_DD_R_ISO, ddRIso)
                .putBoolean(PREFS_KEY_DD_R_ISO_AUTOISO, ddRIsoAutoiso)
                .putBoolean(PREFS_KEY_SV_R_ISO, svRIso)
                .putBoolean(PREFS_KEY_SV_R_ISO_AUTOISO, svRIsoAutoiso)
                .apply();
    }

    private boolean isStandardMeasure(StructureObject measurement) {
        // A record whose value reads 6 is non-standard. A missing value gives -1, so such a record
        // counts as standard.
        return readLongValue(measurement) != 6;
    }

    private int readLongValue(StructureObject measurement) {
        // Measure type 4 keeps its values on the first sub-object
        StructureObject valueSource = measurement.realmGet$measureType() == 4
                ? measurement.realmGet$subObjects().first()
                : measurement;
        // Takes the first measures value of type 192 and narrows its long value to int.
        MeasurementValue value = valueSource.realmGet$measuresValues().where()
                .equalTo("type", 192)
                .findFirst();
        return value != null ? (int) value.realmGet$longValue() : -1;
    }

    private void setCheckLabels() {
        setCheckLabel(rContCheck, R.string.filter_r_cont);
        setCheckLabel(rIsoCheck, R.string.filter_r_iso);
        setCheckLabel(rIsoAutoisoCheck, R.string.filter_r_iso_autoiso);
        setCheckLabel(rIsoBurnCheck, R.string.filter_r_iso_burn);
        setCheckLabel(ddRIsoCheck, R.string.filter_dd_r_iso);
        setCheckLabel(ddRIsoAutoisoCheck, R.string.filter_dd_r_iso_autoiso);
        setCheckLabel(svRIsoCheck, R.string.filter_sv_r_iso);
        setCheckLabel(svRIsoAutoisoCheck, R.string.filter_sv_r_iso_autoiso);
    }

    private void setCheckLabel(CheckedTextView checkView, int resId) {
        // The string resource is parsed as HTML, then image spans are added, sized to the view's
        // line height and tinted with its text color.
        checkView.setText(ImageSpanHelper.addImageSpans(activity, Html.fromHtml(activity.getString(resId)), checkView.getLineHeight(), checkView.getCurrentTextColor()));
    }

    private void syncChecks() {
        rContCheck.setChecked(rCont);
        rIsoCheck.setChecked(rIso);
        rIsoAutoisoCheck.setChecked(rIsoAutoiso);
        rIsoBurnCheck.setChecked(rIsoBurn);
        ddRIsoCheck.setChecked(ddRIso);
        ddRIsoAutoisoCheck.setChecked(ddRIsoAutoiso);
        svRIsoCheck.setChecked(svRIso);
        svRIsoAutoisoCheck.setChecked(svRIsoAutoiso);
    }

    private void updateDateLabels() {
        if (sinceDate != null) {
            sinceButton.setText(DateUtils.formatDate(sinceDate.getTime()));
        } else {
            // A null text empties the button when the date is unset.
            sinceButton.setText(null);
        }
        if (toDate != null) {
            toButton.setText(DateUtils.formatDate(toDate.getTime()));
        } else {
            toButton.setText(null);
        }
    }

    public <T extends View> T findFilterView(int resId) {
        // Searches inside the filter_10k1 container of the activity's current layout, so that
        // container must already be present.
        return activity.findViewById(R.id.filter_10k1).findViewById(resId);
    }

    private void showDatePicker(Calendar initialDate, DatePickerDialog.OnDateSetListener listener) {
        // With no date set, the picker opens on a new calendar from DateUtils. Calendar's month is
        // passed as it is, since the dialog also uses it.
        Calendar date = initialDate != null ? initialDate : DateUtils.newCalendar();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(activity, listener, year, month, day).show();
    }

    private void onApplyClick(View view) {
        Stubs.noOp(activity, R.string.fabric_filter);
        // A half-set range, or since not earlier than to, shows a toast and stops, so nothing is
        // saved and the listener is not called.
        if (!isDateRangeValid()) {
            Toast.makeText(activity, R.string.toast_set_a_complete_date_range, Toast.LENGTH_LONG).show();
            return;
        }
        // Saves before notifying, so the listener sees the persisted state.
        savePreferences();
        if (listener != null) {
            listener.onApply();
        }
    }

    private void onSinceClick(View view) {
        showDatePicker(sinceDate, (picker, year, month, day) -> {
            sinceDate = DateUtils.createDate(year, month, day);
            // The start is moved to the beginning of the chosen day.
            DateUtils.clearTime(sinceDate);
            updateDateLabels();
        });
    }

    private void onToClick(View view) {
        showDatePicker(toDate, (picker, year, month, day) -> {
            toDate = DateUtils.createDate(year, month, day);
            DateUtils.clearTime(toDate);
            // Include the whole selected day
            toDate.set(Calendar.HOUR_OF_DAY, 23);
            // Because since is the day's start and to is its last millisecond, picking the same
            // day for both still passes the since-before-to check.
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);
            toDate.set(Calendar.MILLISECOND, 999);
            updateDateLabels();
        });
    }

    private void onClearDateClick(View view) {
        // Clears only the fields and the labels; the saved preferences stay until the next apply.
        clearDates();
    }

    private void onClearMethodClick(View view) {
        // Clears all eight flags and their check marks without saving.
        clearMethods();
    }

    private void onRContClick(View view) {
        // Each toggle handler flips its field and mirrors it onto the clicked view, so field and
        // check mark stay in step until apply saves them.
        rCont = !rCont;
        ((CheckedTextView) view).setChecked(rCont);
    }

    private void onRIsoClick(View view) {
        rIso = !rIso;
        ((CheckedTextView) view).setChecked(rIso);
    }

    private void onRIsoAutoisoClick(View view) {
        rIsoAutoiso = !rIsoAutoiso;
        ((CheckedTextView) view).setChecked(rIsoAutoiso);
    }

    private void onRIsoBurnClick(View view) {
        rIsoBurn = !rIsoBurn;
        ((CheckedTextView) view).setChecked(rIsoBurn);
    }

    private void onDdRIsoClick(View view) {
        ddRIso = !ddRIso;
        ((CheckedTextView) view).setChecked(ddRIso);
    }

    private void onDdRIsoAutoisoClick(View view) {
        ddRIsoAutoiso = !ddRIsoAutoiso;
        ((CheckedTextView) view).setChecked(ddRIsoAutoiso);
    }

    private void onSvRIsoClick(View view) {
        svRIso = !svRIso;
        ((CheckedTextView) view).setChecked(svRIso);
    }

    private void onSvRIsoAutoisoClick(View view) {
        svRIsoAutoiso = !svRIsoAutoiso;
        ((CheckedTextView) view).setChecked(svRIsoAutoiso);
    }
}
