/*
 * Builds a pager of measurement chart fragments whose page count comes from three flags:
 * showRealtime adds four time-series pages, and hasSurf and hasImpedance add one page each.
 * getItem and getPageTitle branch on position with the same conditions, so each position's title
 * follows the same branch as its fragment. instantiateItem and destroyItem keep a position-keyed
 * SparseArray of live fragments, and getFragmentAt reads it, returning null for pages not
 * currently instantiated.
 */
package s3;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.measurement.detail.CurrentVoltageMeasChartFragment;
import app.measurement.detail.ResistanceMeasChartFragment;
import app.measurement.detail.ResistanceVoltageMeasChartFragment;
import app.measurement.detail.MeasChartDetailFragment;
import app.measurement.detail.MeasFragmentBase;
import app.measurement.detail.VoltageCurrentMeasChartFragment;
import app.measurement.detail.ResistanceCurrentMeasChartFragment;

import pl.zalravik.micmobile.R;

public class MeasureResultsPagerAdapter extends FragmentStatePagerAdapter {
	private final SparseArray<MeasFragmentBase> fragmentsByPosition;

	private final Context context;
	private int pageCount;
	private boolean showRealtime;
	private final boolean hasSurf;

	public MeasureResultsPagerAdapter(Context context, FragmentManager fm, boolean showRealtime, boolean hasImpedance, boolean hasSurf) {
		super(fm);
		this.context = context;
		pageCount = 0;
		this.hasSurf = hasSurf;

		this.showRealtime = showRealtime;
		// With realtime and surf but no impedance, this gives 4 + 1 = 5 pages. Without realtime
		// and with only impedance, it gives a single page.
		if (showRealtime)
			pageCount = 4;
		if (hasSurf)
			pageCount++;
		if (hasImpedance)
			pageCount++;

		fragmentsByPosition = new SparseArray<>(pageCount);
	}

	// Italic symbol followed by plain suffix text
	private static SpannableStringBuilder buildItalicLabel(String text, String target) {
		// Only the first text.length() characters are italic. For ("R", "(t), ") that is just the
		// R of "R(t), ".
		SpannableStringBuilder builder = new SpannableStringBuilder(text + target);
		builder.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return builder;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragmentsByPosition.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				if (showRealtime)
					return buildItalicLabel("R", "(t), ").append(buildItalicLabel("I", "(t)"));
				else
					return context.getText(R.string.measure_finished_results);
			case 1:
				return buildItalicLabel("R", "(t), ").append(buildItalicLabel("U", "(t)"));
			case 2:
				return buildItalicLabel("U", "(t), ").append(buildItalicLabel("I", "(t)"));
			case 3:
				return buildItalicLabel("I", "(U)");
			case 4:
				// && binds tighter than ||. Page 4 is therefore the surf page when all six pages
				// exist or when five exist with surf; when the fifth page comes from impedance,
				// page 4 is the results page.
				if (pageCount == 6 || pageCount == 5 && hasSurf)
					return context.getString(R.string.measure_surf);
				else
					return context.getText(R.string.measure_finished_more);
			case 5:
				return context.getText(R.string.measure_finished_more);
		}
		return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The stored fragment is whatever the superclass returns, which can be a restored instance
		// rather than a new one from getItem.
		MeasFragmentBase fragment = (MeasFragmentBase) super.instantiateItem(container, position);
		fragmentsByPosition.put(position, fragment);
		return fragment;
	}

	@Override
	public MeasFragmentBase getItem(int position) {
		switch (position) {
			case 0:
				if (showRealtime)
					return new ResistanceCurrentMeasChartFragment();
				else
					return new MeasChartDetailFragment();
			case 1:
				return new ResistanceVoltageMeasChartFragment();
			case 2:
				return new VoltageCurrentMeasChartFragment();
			case 3:
				return new CurrentVoltageMeasChartFragment();
			case 4:
				if (pageCount == 6 || pageCount == 5 && hasSurf)
					return new ResistanceMeasChartFragment();
				else
					return new MeasChartDetailFragment();
			case 5:
				return new MeasChartDetailFragment();
		}
		return null;
	}

	public MeasFragmentBase getFragmentAt(int position) {
		return fragmentsByPosition.get(position);
	}
}
