/*
 * Supplies a pager with four fragments, one per fixed position 0–3. Each is built by its class's
 * newInstance, which receives the position.
 */
package com.calvatec.shequ.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calvatec.shequ.fragment.SQFragmentDoctor;
import com.calvatec.shequ.fragment.SQFragmentFenZu;
import com.calvatec.shequ.fragment.SQFragmentPengyou;
import com.calvatec.shequ.fragment.SQFragmentQunZu;

public class SQAdpLianXiRen extends FragmentPagerAdapter {
	private static final int PAGE_COUNT = 4;

	public SQAdpLianXiRen(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
		// Out-of-range positions return null. PAGE_COUNT must match the number of cases below.
		if (position < 0 || position >= PAGE_COUNT)
			return null;

		Fragment frag = null;
		switch (position) {
		case 0:
			frag = SQFragmentPengyou.newInstance(position);
			break;
		case 1:
			frag = SQFragmentQunZu.newInstance(position);
			break;
		case 2:
			frag= SQFragmentFenZu.newInstance(position);
			break;
		case 3:
			frag= SQFragmentDoctor.newInstance(position);
			break;
		}
		
		return frag;
	}
}
