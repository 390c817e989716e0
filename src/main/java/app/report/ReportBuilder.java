/*
 * Accumulates a plain-text report in a StringBuilder, one "label: value" line at a time, with
 * labels and yes/no words taken from the Context's string resources. appendField,
 * appendMainMeasure, appendMainLimit, appendVerdict and appendNote leave out their output when the
 * value is null or empty. The noise, hile, limit, limit-I and flag lines are always written.
 * toString returns everything appended so far and clears nothing.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import pl.zalravik.micmobile.R;

public class ReportBuilder {
	private StringBuilder buffer;
	private Context context;

	public ReportBuilder(Context context) {
		this.context = context;
		this.buffer = new StringBuilder();
	}

	public void appendText(String text) {
		appendRaw(text);
		appendNewline();
	}

	/**
	 * Ends with an extra newline, which leaves a blank line after the text.
	 */
	public void appendLine(String text) {
		appendText(text);
		appendNewline();
	}

	/**
	 * Adds no newline; callers finish the line with appendText.
	 */
	void appendRaw(String text) {
		buffer.append(text);
	}

	/**
	 * A null or empty value drops the label too, so no "label: " line is left dangling.
	 */
	public void appendField(String label, String value) {
		if (!TextUtils.isEmpty(value)) {
			appendRaw(label);
			appendRaw(": ");
			appendText(value);
		}
	}

	public void appendFlag(String label, boolean value) {
		appendRaw(label);
		appendRaw(": ");
		if (value) {
			appendText(context.getString(R.string.limit_yes));
		} else {
			appendText(context.getString(R.string.limit_no));
		}
	}

	public void appendNewline() {
		buffer.append("\n");
	}

	/**
	 * Layout is a blank line, then the label and colon on a line of their own, then the note and a
	 * newline.
	 */
	public void appendNote(String note) {
		if (!TextUtils.isEmpty(note)) {
			appendNewline();
			appendRaw(context.getString(R.string.measure_note_label));
			appendRaw(": ");
			appendNewline();
			appendRaw(note);
			appendNewline();
		}
	}

	/**
	 * Has no empty check, so a null value is appended as the text null by StringBuilder.
	 */
	public void appendNoise(String value) {
		appendRaw(context.getString(R.string.measure_label_noise));
		appendRaw(": ");
		appendText(value);
	}

	public void appendHileValue(String value) {
		appendRaw(context.getString(R.string.measure_label_hile));
		appendRaw(": ");
		appendText(value);
	}

	public void appendLimitValue(String value) {
		appendRaw(context.getString(R.string.limit));
		appendRaw(": ");
		appendText(value);
	}

	public void appendLimitIValue(String value) {
		appendRaw(context.getString(R.string.limit_i));
		appendRaw(": ");
		appendText(value);
	}

	/**
	 * Like appendField, a null or empty value drops the whole line, prefix included.
	 */
	public void appendMainMeasure(String label, String value) {
		if (!TextUtils.isEmpty(value)) {
			appendRaw(context.getString(R.string.share_main_meas_label));
			appendRaw(" ");
		}
		appendField(label, value);
	}

	/**
	 * Drops the line on an empty value, like appendMainMeasure, using the localized limit label.
	 */
	public void appendMainLimit(String value) {
		if (!TextUtils.isEmpty(value)) {
			appendRaw(context.getString(R.string.share_main_meas_label));
			appendRaw(" ");
		}
		appendField(context.getString(R.string.limit), value);
	}

	public void appendVerdict(String value) {
		if (!TextUtils.isEmpty(value)) {
			appendRaw(context.getString(R.string.verdict));
			appendRaw(": ");
			appendText(value);
		}
	}

	/**
	 * Writes a blank line, then "-- " and the signature on separate lines, the usual email
	 * signature separator.
	 */
	public void appendSignature() {
		appendNewline();
		appendText("-- ");
		appendText(context.getString(R.string.email_signature));
	}

	/**
	 * Removes only the literal small and sub tags and keeps any other markup; null or empty labels
	 * come back unchanged. For example, "R<sub>ISO</sub>" becomes "RISO".
	 */
	public static String stripTags(String label) {
		if (!TextUtils.isEmpty(label)) {
			label = label.replace("<small>", "");
			label = label.replace("</small>", "");
			label = label.replace("<sub>", "");
			label = label.replace("</sub>", "");
		}
		return label;
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
