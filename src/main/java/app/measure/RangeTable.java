/*
 * Maps a temperature, given in Celsius or in Fahrenheit and converted first, onto a fixed table of
 * bands that each carry two values. The constructor fills the table. convertValue parses the text,
 * findRange picks the first band that contains the value, and lookupValue returns the requested
 * column, which convertValue then rounds to three decimals. isOutOfRange checks a value only
 * against the outer ends of the table.
 */
package app.measure;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RangeTable {
	/**
	 * The bands run in ascending order with 0.1 gaps between them, so a value such as 2.55 falls
	 * into no band.
	 */
	private List<Range> ranges = new ArrayList<Range>();

	public RangeTable() {
		// The arguments are min, max, primary and secondary.
		ranges.add(new Range(-12.6f, -7.6f, 0.125f, 0.25f));
		ranges.add(new Range(-7.5f, -2.6f, 0.18f, 0.32f));
		ranges.add(new Range(-2.5f, 2.5f, 0.25f, 0.4f));
		ranges.add(new Range(2.6f, 7.5f, 0.36f, 0.5f));
		ranges.add(new Range(7.6f, 12.5f, 0.5f, 0.63f));
		ranges.add(new Range(12.6f, 17.5f, 0.75f, 0.81f));
		ranges.add(new Range(17.6f, 22.5f, 1f, 1f));
		ranges.add(new Range(22.6f, 27.5f, 1.4f, 1.25f));
		ranges.add(new Range(27.6f, 32.5f, 1.98f, 1.58f));
		ranges.add(new Range(32.6f, 37.5f, 2.8f, 2f));
		ranges.add(new Range(37.6f, 42.5f, 3.95f, 2.5f));
		ranges.add(new Range(42.6f, 47.5f, 5.6f, 3.15f));
		ranges.add(new Range(47.6f, 52.5f, 7.85f, 3.98f));
		ranges.add(new Range(52.6f, 57.5f, 11.2f, 5f));
		ranges.add(new Range(57.6f, 62.5f, 15.85f, 6.3f));
		ranges.add(new Range(62.6f, 67.5f, 22.4f, 7.9f));
		ranges.add(new Range(67.6f, 72.5f, 31.75f, 10f));
		ranges.add(new Range(72.6f, 77.5f, 44.7f, 12.6f));
		ranges.add(new Range(77.6f, 82.5f, 63.5f, 15.8f));
		ranges.add(new Range(82.6f, 87.5f, 89.789f, 20f));
		ranges.add(new Range(87.6f, 92.5f, 127f, 25.2f));
		ranges.add(new Range(92.6f, 97.5f, 180f, 31.6f));
		ranges.add(new Range(97.6f, 102.5f, 254f, 40f));
		ranges.add(new Range(102.6f, 107.5f, 359.15f, 50.4f));
		ranges.add(new Range(107.6f, 112.5f, 509f, 63.2f));
	}

	public static float parseLocaleFloat(String value) {
		float parsed;
		try {
			parsed = Float.parseFloat(value.replace(",", "."));
		} catch (NumberFormatException ex) {
			// Unparseable text yields 0, which cannot be told apart from a real zero.
			parsed = 0;
		}
		return parsed;
	}

	public static float toCelsius(float fahrenheit) {
		// 0.5555556 approximates 5/9. For example, 100 gives 68 × 0.5555556 ≈ 37.7777808.
		double converted = (fahrenheit - 32) * 0.5555556f;
		// Going through Double.toString rounds the decimal text to one place, so 37.7777808
		// becomes 37.8, and an exact half rounds toward zero.
		return new BigDecimal(Double.toString(converted)).setScale(1, RoundingMode.HALF_DOWN).floatValue();
	}

	/**
	 * When temperatureUnit is 1, the input is treated as Fahrenheit and converted before the
	 * search. The first matching band wins, and null means no match.
	 */
	private Range findRange(float value, int temperatureUnit) {
		if (temperatureUnit == 1)
			value = toCelsius(value);
		for (Range range : ranges) {
			// Both ends of a band are inclusive.
			if (isBetween(value, range.min, range.max)) {
				return range;
			}
		}
		return null;
	}

	private float lookupValue(float value, int column, int temperatureUnit) {
		Range range = findRange(value, temperatureUnit);
		if (range != null) {
			// A column of 1 selects secondary; any other value selects primary. A -1 return
			// means no band matched.
			return column == 1 ? range.secondary : range.primary;
		}
		return -1;
	}

	public float convertValue(String value, int column, int temperatureUnit) {
		float parsed;
		try {
			// Unlike parseLocaleFloat, a parse failure here returns -1.
			parsed = Float.parseFloat(value.replace(",", "."));
		} catch (NumberFormatException ex) {
			return -1;
		}
		// A -1 for no match passes through the formatting unchanged.
		float looked = lookupValue(parsed, column, temperatureUnit);
		NumberFormat dfm = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// The pattern keeps at most three decimals, written with ASCII digits and a point so that
		// parseFloat accepts the text in every locale.
		String converted = dfm.format(looked).replace(",", ".");
		// For example, "83" with column 0 and unit 0 falls in band 82.6–87.5, gives 89.789f, is
		// formatted as "89.789" and comes back as 89.789.
		return Float.parseFloat(converted);
	}

	boolean isBetween(double x, double point1, double point2) {
		// Taking the min and the max makes the check work whichever order the bounds are given in.
		double lower = Math.min(point1, point2);
		double upper = Math.max(point1, point2);
		return x >= lower && x <= upper;
	}

	public boolean isOutOfRange(float value, int temperatureUnit) {
		if (temperatureUnit == 1)
			value = toCelsius(value);
		// Only -12.6 and 112.5 are checked, so a value lying in a gap between bands counts as in
		// range even though findRange returns null for it.
		return value < ranges.get(0).min || value > ranges.get(ranges.size() - 1).max;
	}

	private class Range {
		Range(float min, float max, float primary, float secondary) {
			this.min = min;
			this.max = max;
			this.primary = primary;
			this.secondary = secondary;
		}

		float min, max;
		float primary, secondary;
	}

}
