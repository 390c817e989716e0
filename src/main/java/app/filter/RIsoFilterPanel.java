/*
 * Filters StructureObject records by a measurement date range and by eleven measurement-type
 * checkboxes, and keeps the choice in the default SharedPreferences. The constructor loads the
 * saved state into plain fields. bindViews then looks up the widgets, copies that state onto them
 * and wires the click handlers, so any method that touches widgets needs bindViews to have run
 * first. Clicks change only the in-memory fields. Apply checks the date range, saves every field
 * and calls the listener, while reset drops unsaved edits by reloading the last saved state.
 * matches and getFilterCount read only the fields, never the widgets.
 */
package app.filter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Toast;

import java.util.Calendar;

import app.util.DateUtils;
import app.util.Stubs;

import app.widget.ImageSpanHelper;

import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

public class RIsoFilterPanel extends FilterCriteria {

	/**
	 * Gets onApply only after a valid date range has been saved; may be null, in which case Apply
	 * only saves.
	 */
	private ApplyListener listener;
	private Activity activity;

	private Button sinceButton;
	private Button toButton;
	private Button clearDateButton;
	private Button clearMethodButton;
	private Button applyButton;
	private CheckedTextView iso50To15kCheck;
	private CheckedTextView iso500Check;
	private CheckedTextView iso1000Check;
	private CheckedTextView iso2500Check;
	private CheckedTextView iso5000Check;
	private CheckedTextView iso10000Check;
	private CheckedTextView iso15000Check;
	private CheckedTextView burnCheck;
	private CheckedTextView ddIsoCheck;
	private CheckedTextView svIsoCheck;
	private CheckedTextView rampCheck;


    /**
     * Pending selection, one flag per checkbox; matches treats each flag as accepting one
     * measureType code and ORs the flags together.
     */
    private boolean iso50To15kEnabled;
	private boolean iso500Enabled;
	private boolean iso1000Enabled;
	private boolean iso2500Enabled;
	private boolean iso5000Enabled;
	private boolean iso10000Enabled;
	private boolean iso15000Enabled;
	private boolean ddIsoEnabled;
	private boolean svIsoEnabled;
	private boolean rampEnabled;
	private boolean burnEnabled;
	/**
	 * Inclusive date bounds, where null means no bound; only a range with both ends set and
	 * fromDate earlier than toDate takes part in filtering.
	 */
	private Calendar fromDate;
	private Calendar toDate;

	/**
	 * Saved settings load at once, so matches and getFilterCount work even before any view is
	 * bound.
	 */
	public RIsoFilterPanel(Activity context) {
		this.activity = context;
		loadPreferences();
	}

	/**
	 * Builds the label from an HTML string resource, then lets ImageSpanHelper add image spans
	 * sized to the view's line height and tinted with its current text colour, so the view's text
	 * style must already be set.
	 */
	private void setLabel(CheckedTextView item, int resId) {
		String text = activity.getString(resId);
		Spanned spanned = Html.fromHtml(text);
		CharSequence label = ImageSpanHelper.addImageSpans(activity, spanned, item.getLineHeight(),
				item.getCurrentTextColor());
		item.setText(label);
	}

	private void setLabels() {
		setLabel(iso50To15kCheck, R.string.measure_r_iso_50V_15000V);
		setLabel(iso500Check, R.string.measure_r_iso_500V);
		setLabel(iso1000Check, R.string.measure_r_iso_1000V);
		setLabel(iso2500Check, R.string.measure_r_iso_2500V);
		setLabel(iso5000Check, R.string.measure_r_iso_5000V);
		setLabel(iso10000Check, R.string.measure_r_iso_10000V);
		setLabel(iso15000Check, R.string.measure_r_iso_15000V);
		setLabel(ddIsoCheck, R.string.filter_dd_r_iso);
		setLabel(svIsoCheck, R.string.measure_r_iso_SV);
		setLabel(rampCheck, R.string.measure_r_iso_RAMP);
		setLabel(burnCheck, R.string.filter_r_iso_burn);
	}

	/**
	 * Pushes the flags onto the widgets; setting a flag alone does not change what the user sees,
	 * so this runs after every load or clear.
	 */
	private void syncChecks() {
		iso50To15kCheck.setChecked(iso50To15kEnabled);
		iso500Check.setChecked(iso500Enabled);
		iso1000Check.setChecked(iso1000Enabled);
		iso2500Check.setChecked(iso2500Enabled);
		iso5000Check.setChecked(iso5000Enabled);
		iso10000Check.setChecked(iso10000Enabled);
		iso15000Check.setChecked(iso15000Enabled);
		ddIsoCheck.setChecked(ddIsoEnabled);
		svIsoCheck.setChecked(svIsoEnabled);
		rampCheck.setChecked(rampEnabled);
		burnCheck.setChecked(burnEnabled);
	}

	/**
	 * Also refreshes the date buttons, so this needs the views bound.
	 */
	private void clearDates() {
		fromDate = null;
		toDate = null;
		updateDateLabels();
	}

	/**
	 * Clears the flags in memory only; nothing is saved until Apply.
	 */
	private void clearChecks() {
		iso50To15kEnabled = false;
		iso500Enabled = false;
		iso1000Enabled = false;
		iso2500Enabled = false;
		iso5000Enabled = false;
		iso10000Enabled = false;
		iso15000Enabled = false;
		ddIsoEnabled = false;
		svIsoEnabled = false;
		rampEnabled = false;
		burnEnabled = false;
		syncChecks();
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private void bindClickListeners() {
		sinceButton.setOnClickListener(this::pickFromDate);
		toButton.setOnClickListener(this::pickToDate);
		clearDateButton.setOnClickListener(this::onClearDateClicked);
		clearMethodButton.setOnClickListener(this::onClearMethodClicked);
		iso50To15kCheck.setOnClickListener(this::toggleIso50To15k);
		iso500Check.setOnClickListener(this::toggleIso500);
		iso1000Check.setOnClickListener(this::toggleIso1000);
		iso2500Check.setOnClickListener(this::toggleIso2500);
		iso5000Check.setOnClickListener(this::toggleIso5000);
		iso10000Check.setOnClickListener(this::toggleIso10000);
		iso15000Check.setOnClickListener(this::toggleIso15000);
		ddIsoCheck.setOnClickListener(this::toggleDdIso);
		svIsoCheck.setOnClickListener(this::toggleSvIso);
		rampCheck.setOnClickListener(this::toggleRamp);
		burnCheck.setOnClickListener(this::toggleBurn);
		applyButton.setOnClickListener(this::onApplyClicked);
	}

	/**
	 * The picker gives a zero-based month, the same base Calendar uses. The time is cleared to the
	 * start of the day so the whole chosen day falls inside the range.
	 */
	private void onFromDatePicked(android.widget.DatePicker datePicker, int y, int m, int d) {
		fromDate = DateUtils.createDate(y, m, d);
		DateUtils.clearTime(fromDate);
		fromDate.set(Calendar.AM_PM, Calendar.AM);
		updateDateLabels();
	}

	/**
	 * Opens the picker at the current lower bound, or at today when none is set.
	 */
	private void pickFromDate(android.view.View v) {
		showDatePicker(fromDate, (datePicker, y, m, d) -> onFromDatePicked(datePicker, y, m, d));
	}

	/**
	 * Each toggle flips its flag and mirrors it on the clicked view; the cast holds because
	 * bindClickListeners attaches these handlers only to CheckedTextView widgets. The change stays
	 * unsaved until Apply.
	 */
	private void toggleIso5000(android.view.View v) {
		iso5000Enabled = !iso5000Enabled;
		((CheckedTextView) v).setChecked(iso5000Enabled);
	}

	private void toggleIso10000(android.view.View v) {
		iso10000Enabled = !iso10000Enabled;
		((CheckedTextView) v).setChecked(iso10000Enabled);
	}

	private void toggleIso15000(android.view.View v) {
		iso15000Enabled = !iso15000Enabled;
		((CheckedTextView) v).setChecked(iso15000Enabled);
	}

	private void toggleDdIso(android.view.View v) {
		ddIsoEnabled = !ddIsoEnabled;
		((CheckedTextView) v).setChecked(ddIsoEnabled);
	}

	private void toggleSvIso(android.view.View v) {
		svIsoEnabled = !svIsoEnabled;
		((CheckedTextView) v).setChecked(svIsoEnabled);
	}

	private void toggleRamp(android.view.View v) {
		rampEnabled = !rampEnabled;
		((CheckedTextView) v).setChecked(rampEnabled);
	}

	private void toggleBurn(android.view.View v) {
		burnEnabled = !burnEnabled;
		((CheckedTextView) v).setChecked(burnEnabled);
	}

	/**
	 * An incomplete or reversed range blocks both saving and the listener and shows a toast
	 * instead; the edits stay in memory, so the user can correct them and try again.
	 */
	private void onApplyClicked(android.view.View v) {
		Stubs.noOp(activity, R.string.fabric_filter);
		if (isDateRangeValid()) {
			savePreferences();
			if (listener != null) {
				listener.onApply();
			}
		} else {
			Toast.makeText(activity, R.string.toast_set_a_complete_date_range, Toast.LENGTH_LONG).show();
		}
	}

	private void onToDatePicked(android.widget.DatePicker datePicker, int y, int m, int d) {
		toDate = DateUtils.createDate(y, m, d);
		DateUtils.clearTime(toDate);
		// end of the selected day
		toDate.set(Calendar.AM_PM, Calendar.PM);
		// Together with the lines below, this makes the bound 23:59:59.999 of the chosen day, so
		// picking the same day for both ends still leaves fromDate earlier than toDate and gives a
		// valid one-day range.
		toDate.set(Calendar.HOUR, 11);
		toDate.set(Calendar.HOUR_OF_DAY, 23);
		toDate.set(Calendar.MINUTE, 59);
		toDate.set(Calendar.SECOND, 59);
		toDate.set(Calendar.MILLISECOND, 999);
		updateDateLabels();
	}

	private void pickToDate(android.view.View v) {
		showDatePicker(toDate, (datePicker, y, m, d) -> onToDatePicked(datePicker, y, m, d));
	}

	private void onClearDateClicked(android.view.View v) {
		clearDates();
	}

	private void onClearMethodClicked(android.view.View v) {
		clearChecks();
	}

	private void toggleIso50To15k(android.view.View v) {
		iso50To15kEnabled = !iso50To15kEnabled;
		((CheckedTextView) v).setChecked(iso50To15kEnabled);
	}

	private void toggleIso500(android.view.View v) {
		iso500Enabled = !iso500Enabled;
		((CheckedTextView) v).setChecked(iso500Enabled);
	}

	private void toggleIso1000(android.view.View v) {
		iso1000Enabled = !iso1000Enabled;
		((CheckedTextView) v).setChecked(iso1000Enabled);
	}

	private void toggleIso2500(android.view.View v) {
		iso2500Enabled = !iso2500Enabled;
		((CheckedTextView) v).setChecked(iso2500Enabled);
	}

	/**
	 * A stored value of 0 or less leaves a date as it is rather than clearing it, which is why
	 * reset calls clearDates first. Missing flag keys default to false.
	 */
	private void loadPreferences() {
		SharedPreferences prefs = getPreferences();
		long from = prefs.getLong("prefs_15k1_key_from", 0);
		long to = prefs.getLong("prefs_15k1_key_to", 0);
		if (from > 0) {
			this.fromDate = DateUtils.fromMillis(from);
		}
		if (to > 0) {
			this.toDate = DateUtils.fromMillis(to);
		}
		iso50To15kEnabled = prefs.getBoolean("prefs_key_15k1_r_iso_50_15k", false);
		iso500Enabled = prefs.getBoolean("prefs_key_15k1_r_iso_500", false);
		iso1000Enabled = prefs.getBoolean("prefs_key_15k1_r_iso_1000", false);
		iso2500Enabled = prefs.getBoolean("prefs_key_15k1_r_iso_2500", false);
		iso5000Enabled = prefs.getBoolean("prefs_key_15k1_r_iso_5000", false);
		iso10000Enabled = prefs.getBoolean("prefs_key_15k1_r_iso_10000", false);
		iso15000Enabled = prefs.getBoolean("prefs_key_15k1_r_iso_15000", false);
		ddIsoEnabled = prefs.getBoolean("prefs_key_15k1_dd_r_iso", false);
		svIsoEnabled = prefs.getBoolean("prefs_key_15k1_sv_r_iso", false);
		rampEnabled = prefs.getBoolean("prefs_key_15k1_ramp", false);
		burnEnabled = prefs.getBoolean("prefs_key_15k1_r_iso_burn", false);

	}

	/**
	 * A null date is written as 0, which loadPreferences reads back as no bound. apply() writes
	 * asynchronously, but the in-memory fields already hold the same values.
	 */
	private void savePreferences() {
		getPreferences().edit()
				.putLong("prefs_15k1_key_from", fromDate != null ? fromDate.getTimeInMillis() : 0)
				.putLong("prefs_15k1_key_to", toDate != null ? toDate.getTimeInMillis() : 0)
				.putBoolean("prefs_key_15k1_r_iso_50_15k", iso50To15kEnabled)
				.putBoolean("prefs_key_15k1_r_iso_500", iso500Enabled)
				.putBoolean("prefs_key_15k1_r_iso_1000", iso1000Enabled)
				.putBoolean("prefs_key_15k1_r_iso_2500", iso2500Enabled)
				.putBoolean("prefs_key_15k1_r_iso_5000", iso5000Enabled)
				.putBoolean("prefs_key_15k1_r_iso_10000", iso10000Enabled)
				.putBoolean("prefs_key_15k1_r_iso_15000", iso15000Enabled)
				.putBoolean("prefs_key_15k1_dd_r_iso", ddIsoEnabled)
				.putBoolean("prefs_key_15k1_sv_r_iso", svIsoEnabled)
				.putBoolean("prefs_key_15k1_r_iso_burn", burnEnabled)
				.putBoolean("prefs_key_15k1_ramp", rampEnabled).apply();
	}

	/**
	 * This listener parameter hides the field of the same name; it is the picker callback, not the
	 * ApplyListener.
	 */
	private void showDatePicker(Calendar date, android.app.DatePickerDialog.OnDateSetListener listener) {
		if (date == null) {
			date = DateUtils.newCalendar();
		}
		int y = date.get(Calendar.YEAR);
		// Calendar months are zero-based, as DatePickerDialog expects, so no adjustment is needed.
		int m = date.get(Calendar.MONTH);
		int d = date.get(Calendar.DAY_OF_MONTH);
		android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(activity, listener, y, m, d);
		dialog.show();
	}

	/**
	 * True only for a usable range with both ends; the valid state where both ends are null
	 * returns false.
	 */
	private boolean hasDateRange() {
		return isDateRangeValid() && fromDate != null && toDate != null;
	}

	/**
	 * Valid means both ends are null, so there is no date filter, or both are set with from
	 * strictly earlier than to. Example: from day D at 00:00 to day D at 23:59:59.999 passes; from
	 * day D+1 to day D fails, and so does a range with only one end set.
	 */
	private boolean isDateRangeValid() {
		if (fromDate != null && toDate != null && fromDate.getTimeInMillis() >= toDate.getTimeInMillis()) {
			return false;
		}
		if (fromDate != null && toDate == null) {
			return false;
		}
		if (fromDate == null && toDate != null) {
			return false;
		}
		return true;
	}

	/**
	 * Empty button text marks an unset bound.
	 */
	private void updateDateLabels() {
		if (fromDate != null) {
			sinceButton.setText(DateUtils.formatDate(fromDate.getTime()));
		} else {
			sinceButton.setText(null);
		}

		if (toDate != null) {
			toButton.setText(DateUtils.formatDate(toDate.getTime()));
		} else {
			toButton.setText(null);
		}
	}

	/**
	 * Searches only inside the filter_15k1 container. The result type is taken from the assignment
	 * target and is not checked, so a wrong type fails with ClassCastException at the assignment.
	 */
	public <T extends android.view.View> T findView(int id) {
		return activity.findViewById(R.id.filter_15k1).findViewById(id);
	}

	/**
	 * A complete date range counts as one filter when includeDates is true, and each enabled flag
	 * adds one. Example: a range with 500 and 1000 checked gives 3 with dates and 2 without.
	 */
	public int countActiveFilters(boolean includeDates) {
		int filterNum = 0;
		if (includeDates && hasDateRange()) {
			filterNum++;
		}
		if (iso50To15kEnabled) {
			filterNum++;
		}
		if (iso500Enabled) {
			filterNum++;
		}
		if (iso1000Enabled) {
			filterNum++;
		}
		if (iso2500Enabled) {
			filterNum++;
		}
		if (iso5000Enabled) {
			filterNum++;
		}
		if (iso10000Enabled) {
			filterNum++;
		}
		if (iso15000Enabled) {
			filterNum++;
		}
		if (ddIsoEnabled) {
			filterNum++;
		}
		if (svIsoEnabled) {
			filterNum++;
		}
		if (rampEnabled) {
			filterNum++;
		}
		if (burnEnabled) {
			filterNum++;
		}
		return filterNum;
	}

	@Override
	public int getFilterCount() {
		return countActiveFilters(true);
	}

	@Override
	public void bindViews() {
		if (Build.VERSION.SDK_INT <= 19) {
			findView(R.id.margin).setVisibility(View.GONE);
		}
		clearDateButton = findView(R.id.clear_date);
		clearMethodButton = findView(R.id.clear_method);
		sinceButton = findView(R.id.since_content);
		toButton = findView(R.id.to_content);
		iso50To15kCheck = findView(R.id.filter_r_iso_50_15k);
		iso500Check = findView(R.id.filter_r_iso_500);
		iso1000Check = findView(R.id.filter_r_iso_1000);
		iso2500Check = findView(R.id.filter_r_iso_2500);
		iso5000Check = findView(R.id.filter_r_iso_5000);
		iso10000Check = findView(R.id.filter_r_iso_10000);
		iso15000Check = findView(R.id.filter_r_iso_15000);
		burnCheck = findView(R.id.filter_r_iso_burn);
		ddIsoCheck = findView(R.id.filter_dd_r_iso);
		svIsoCheck = findView(R.id.filter_sv_r_iso);
		rampCheck = findView(R.id.filter_ramp);
		applyButton = findView(R.id.apply);
		// Copies the loaded state onto the new widgets before the handlers are attached.
		setLabels();
		updateDateLabels();
		syncChecks();
		bindClickListeners();
	}

	@Override
	public boolean matches(StructureObject o) {
		Calendar measurementDate = DateUtils.newCalendar();
		measurementDate.setTime(o.realmGet$measureDate());
		measurementDate.set(Calendar.AM_PM, Calendar.PM);
		if (hasDateRange()) {
			if (measurementDate.before(fromDate)) {
				return false;
			}
			if (measurementDate.after(toDate)) {
				return false;
			}
		}
		// With no type flags set, every record inside the date range passes; the date range is
		// left out of this count so that it alone cannot force type matching.
		if (countActiveFilters(false) == 0) {
			return true;
		}
		// The flags combine with OR, each enabled flag accepting one measureType code from 1 to 11
		// as listed below. Example: with 500 and 1000 enabled, a record of type 3 passes and one
		// of type 5 fails.
		int matches = 0;
		if (iso50To15kEnabled && o.realmGet$measureType() == 1) {
			matches++;
		}
		if (iso500Enabled && o.realmGet$measureType() == 2) {
			matches++;
		}
		if (iso1000Enabled && o.realmGet$measureType() == 3) {
			matches++;
		}
		if (iso2500Enabled && o.realmGet$measureType() == 4) {
			matches++;
		}
		if (iso5000Enabled && o.realmGet$measureType() == 5) {
			matches++;
		}
		if (iso10000Enabled && o.realmGet$measureType() == 6) {
			matches++;
		}
		if (iso15000Enabled && o.realmGet$measureType() == 7) {
			matches++;
		}
		if (ddIsoEnabled && o.realmGet$measureType() == 8) {
			matches++;
		}
		if (svIsoEnabled && o.realmGet$measureType() == 9) {
			matches++;
		}
		if (rampEnabled && o.realmGet$measureType() == 10) {
			matches++;
		}
		if (burnEnabled && o.realmGet$measureType() == 11) {
			matches++;
		}
		return matches > 0;
	}

	@Override
	public void reset() {
		// Dates are cleared first because loadPreferences leaves a date alone when none is saved.
		// The net effect drops unsaved edits and shows the last applied state. Needs bindViews to
		// have run, since the clear steps update widgets.
		clearDates();
		clearChecks();
		loadPreferences();
		updateDateLabels();
		syncChecks();
	}

	@Override
	public void setListener(ApplyListener listener) {
		this.listener = listener;
	}
}
