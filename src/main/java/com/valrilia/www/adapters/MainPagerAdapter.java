/*
 * Supplies the four pages of the gift flow, in order card type, amount, details and payment. It
 * remembers each live page fragment, so callers can reach that fragment through getFragment.
 */
package com.valrilia.www.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.valrilia.www.social.GiftAmountFragment;
import com.valrilia.www.social.GiftCardTypeFragment;
import com.valrilia.www.social.GiftDetailsFragment;
import com.valrilia.www.social.GiftPaymentFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Must match the cases in getItem, where positions 0 to 3 each have a fragment.
	 */
	private int pageCount = 4;

	/**
	 * The fragment the pager shows at each position, as instantiateItem hands it out.
	 */
	private SparseArray<Fragment> pages = new SparseArray<>();

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {

		// A position outside 0 to 3 returns null.
		Fragment fragment = null;

		switch (position) {

			case 0:

				fragment = new GiftCardTypeFragment();

				break;

			case 1:

				fragment = new GiftAmountFragment();

				break;

			case 2:

				fragment = new GiftDetailsFragment();

				break;
			case 3:

				fragment = new GiftPaymentFragment();

				break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass may return a fragment the FragmentManager already holds instead of
		// calling getItem. The map therefore records whatever the superclass returns, not only
		// what getItem creates.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		pages.put(position, fragment);
		return fragment;
	}

	/**
	 * The live page at position, or null while the pager has not created it yet.
	 */
	public Fragment getFragment(int position) {
		return pages.get(position);
	}

}
