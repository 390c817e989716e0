/*
 * Maps numeric measurement codes to display strings and fixed keys, using two separate numbering
 * schemes. getMeasureTypeName and getMeasureTypeKey take detailed codes 1 to 15 and 129 to 135,
 * and return a placeholder for anything else. getMeasureTypeLabel and getMeasureTypeCode take
 * codes 1 to 5, reject 0 as an object rather than a measurement, and throw for any other value.
 * The four wire-label methods share an index from 0 to 6: 0 to 2 select wire strings, 3 to 5
 * select cable strings, 6 selects a generic string, and anything else throws.
 */
package app.measure4;

import android.content.Context;

import pl.zalravik.micmobile.R;

public class MeasureTypeText {

	/**
	 * Strings are resolved through the context, so they follow its current locale. Codes outside
	 * the handled set, such as 0 or 16 to 128, return the "- ? -" placeholder instead of throwing.
	 */
	public static String getMeasureTypeName(Context context, int measureType) {
		switch (measureType) {
			case 1:
				return context.getString(R.string.measure_r_iso_50V_15000V);
			case 2:
				return context.getString(R.string.measure_r_iso_500V);
			case 3:
				return context.getString(R.string.measure_r_iso_1000V);
			case 4:
				return context.getString(R.string.measure_r_iso_2500V);
			case 5:
				return context.getString(R.string.measure_r_iso_5000V);
			case 6:
				return context.getString(R.string.measure_r_iso_10000V);
			case 7:
				return context.getString(R.string.measure_r_iso_15000V);
			case 8:
				return context.getString(R.string.measure_r_iso_dd);
			case 9:
				return context.getString(R.string.measure_r_iso_SV);
			case 10:
				return context.getString(R.string.measure_r_iso_RAMP);
			case 11:
				return context.getString(R.string.measure_r_iso2_burn);
			case 12:
				return context.getString(R.string.measure_r_iso_50V_5000V);
			case 13:
				return context.getString(R.string.measure_r_iso_100V);
			case 14:
				return context.getString(R.string.measure_r_iso_250V);
			case 15:
				return context.getString(R.string.measure_r_cont);
			// surfaces
			case 129:
				return context.getString(R.string.measure_r_iso_surf_50V_15000V);
			case 130:
				return context.getString(R.string.measure_r_iso_surf_500V);
			case 131:
				return context.getString(R.string.measure_r_iso_surf_1000V);
			case 132:
				return context.getString(R.string.measure_r_iso_surf_2500V);
			case 133:
				return context.getString(R.string.measure_r_iso_surf_5000V);
			case 134:
				return context.getString(R.string.measure_r_iso_surf_10000V);
			case 135:
				return context.getString(R.string.measure_r_iso_surf_15000V);
			default:
				return "- ? -";
		}
	}

	/**
	 * Uses the short scheme, not the one in getMeasureTypeName. For example, type 2 gives
	 * measure_r_cont here but measure_r_iso_500V there.
	 */
	public static String getMeasureTypeLabel(Context context, int measureType) {
		switch (measureType) {
			case 0:
				throw new IllegalArgumentException("This is an object not measure");
			case 1:
				return context.getString(R.string.measure_r_iso);
			case 2:
				return context.getString(R.string.measure_r_cont);
			case 3:
				return context.getString(R.string.measure_r_iso_dd);
			case 4:
				return context.getString(R.string.measure_r_iso_sv);
			case 5:
				return context.getString(R.string.measure_r_iso_burn);
			default:
				throw new IllegalArgumentException("Type " + measureType + " is not support!");
		}
	}

	/**
	 * Same scheme and same exceptions as getMeasureTypeLabel, but the returned codes are fixed
	 * strings that do not depend on locale.
	 */
	public static String getMeasureTypeCode(int measureType) {
		switch (measureType) {
			case 0:
				throw new IllegalArgumentException("This is an object not measure");
			case 1:
				return "RISO";
			case 2:
				return "RCONT";
			case 3:
				return "DD";
			case 4:
				return "SV";
			case 5:
				return "RISO_BURN";
			default:
				throw new IllegalArgumentException("Type " + measureType + " is not support!");
		}
	}

	/**
	 * Case 6 returns the same resource that getMeasureTypeName returns for code 11.
	 */
	public static String getBurnWireLabel(Context context, int type) {
		switch (type) {
			case 0:
				return context.getString(R.string.measure_r_iso_3_wire_burn);
			case 1:
				return context.getString(R.string.measure_r_iso_4_wire_burn);
			case 2:
				return context.getString(R.string.measure_r_iso_5_wire_burn);
			case 3:
				return context.getString(R.string.measure_r_iso_3_cable_burn);
			case 4:
				return context.getString(R.string.measure_r_iso_4_cable_burn);
			case 5:
				return context.getString(R.string.measure_r_iso_5_cable_burn);
			case 6:
				return context.getString(R.string.measure_r_iso2_burn);
			default:
				throw new IllegalArgumentException( "No measure type defined: " + type);
		}
	}
	/**
	 * Unlike the other wire-label methods, case 6 returns an empty string rather than a generic
	 * label.
	 */
	public static String getShortWireLabel(Context context, int type) {
		switch (type) {
			case 0:
				return context.getString(R.string.measure_r_iso_3_wire_short);
			case 1:
				return context.getString(R.string.measure_r_iso_4_wire_short);
			case 2:
				return context.getString(R.string.measure_r_iso_5_wire_short);
			case 3:
				return context.getString(R.string.measure_r_iso_3_cable_short);
			case 4:
				return context.getString(R.string.measure_r_iso_4_cable_short);
			case 5:
				return context.getString(R.string.measure_r_iso_5_cable_short);
			case 6:
				return "";
			default:
				throw new IllegalArgumentException( "No measure type defined: " + type);
		}
	}

	/**
	 * Case 6 returns the same resource that getMeasureTypeName returns for code 8.
	 */
	public static String getDdWireLabel(Context context, int type) {
		switch (type) {
			case 0:
				return context.getString(R.string.measure_r_iso_dd_3_wire);
			case 1:
				return context.getString(R.string.measure_r_iso_dd_4_wire);
			case 2:
				return context.getString(R.string.measure_r_iso_dd_5_wire);
			case 3:
				return context.getString(R.string.measure_r_iso_dd_3_cable);
			case 4:
				return context.getString(R.string.measure_r_iso_dd_4_cable);
			case 5:
				return context.getString(R.string.measure_r_iso_dd_5_cable);
			case 6:
				return context.getString(R.string.measure_r_iso_dd);
			default:
				throw new IllegalArgumentException( "No measure type defined: " + type);
		}
	}

	/**
	 * Case 6 returns the generic measure_r_iso label.
	 */
	public static String getWireLabel(Context context, int type) {
		switch (type) {
			case 0:
				return context.getString(R.string.measure_r_iso_3_wire);
			case 1:
				return context.getString(R.string.measure_r_iso_4_wire);
			case 2:
				return context.getString(R.string.measure_r_iso_5_wire);
			case 3:
				return context.getString(R.string.measure_r_iso_3_cable);
			case 4:
				return context.getString(R.string.measure_r_iso_4_cable);
			case 5:
				return context.getString(R.string.measure_r_iso_5_cable);
			case 6:
				return context.getString(R.string.measure_r_iso);
			default:
				throw new IllegalArgumentException( "No measure type defined: " + type);
		}
	}

	/**
	 * Case 6 returns the generic measure_r_iso_sv label.
	 */
	public static String getSvWireLabel(Context context, int type) {
		switch (type) {
			case 0:
				return context.getString(R.string.measure_r_iso_sv_3_wire);
			case 1:
				return context.getString(R.string.measure_r_iso_sv_4_wire);
			case 2:
				return context.getString(R.string.measure_r_iso_sv_5_wire);
			case 3:
				return context.getString(R.string.measure_r_iso_sv_3_cable);
			case 4:
				return context.getString(R.string.measure_r_iso_sv_4_cable);
			case 5:
				return context.getString(R.string.measure_r_iso_sv_5_cable);
			case 6:
				return context.getString(R.string.measure_r_iso_sv);
			default:
				throw new IllegalArgumentException( "No measure type defined: " + type);

		}
	}

	/**
	 * Fixed-key counterpart of getMeasureTypeName with the same code set. Codes 1 and 12 both give
	 * "RISO", so a key does not identify a single code. The fallback "-?-" has no spaces, unlike
	 * the name placeholder "- ? -".
	 */
	public static String getMeasureTypeKey(int measureType) {
		switch (measureType) {
			case 1:
				return "RISO";
			case 2:
				return "RISO500V";
			case 3:
				return "RISO1kV";
			case 4:
				return "RISO2k5V";
			case 5:
				return "RISO5kV";
			case 6:
				return "RISO10kV";
			case 7:
				return "RISO15kV";
			case 8:
				return "DD";
			case 9:
				return "SV";
			case 10:
				return "RampTest";
			case 11:
				return "Burn";
			case 12:
				return "RISO";
			case 13:
				return "RISO100V";
			case 14:
				return "RISO250V";
			case 15:
				return "RCONT";
			// surfaces
			case 129:
				return "RISO_SURF";
			case 130:
				return "RISO_SURF_500V";
			case 131:
				return "RISO_SURF_1kV";
			case 132:
				return "RISO_SURF_2k5V";
			case 133:
				return "RISO_SURF_5kV";
			case 134:
				return "RISO_SURF_10kV";
			case 135:
				return "RISO_SURF_15kV";
			default:
				return "-?-";
		}
	}
}
