/*
 * Provides a two-page fragment pager in which getItem creates a RemoteMeterFilter for page 0 and a
 * StandardMeterFilter for page 1, each under a fixed title. instantiateItem records the fragment
 * the superclass returns in a position-keyed SparseArray, and destroyItem removes it, so
 * getFragmentAt returns null for pages not currently alive.
 */
package s3;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.measure.RemoteMeterFilter;
import app.measure.StandardMeterFilter;

public class DeviceTypePagerAdapter extends FragmentStatePagerAdapter {
	private final SparseArray<Fragment> fragments;

	public DeviceTypePagerAdapter(Context context, FragmentManager fm) {
		super(fm);

		// getCount is a constant, so calling it here before the fields are set only sizes the
		// array.
		fragments = new SparseArray<>(getCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				return "MIC-10k1, MIC-5050";
			case 1:
				return "MIC-15k1, MIC-5010/5005";
		}
		return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass may return a restored fragment rather than one from getItem, so that
		// returned instance is the one stored.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return new RemoteMeterFilter();
			case 1:
				return new StandardMeterFilter();
		}
		return null;
	}

	public Fragment getFragmentAt(int position) {
		return fragments.get(position);
	}
}
