/*
 * Supplies two pager tabs: position 0 builds FragmentMyCrntService and position 1 builds
 * FragmentMyServiceHistory, each given its position, with titles taken from tabTitle by the same
 * index.
 */
package com.star.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calvatec.xkanjkan.fragments.FragmentMyCrntService;
import com.calvatec.xkanjkan.fragments.FragmentMyServiceHistory;

public class AdpMyServiceFragment extends FragmentPagerAdapter {
	String[] tabTitle = { "现在咨询", "历史咨询" };

	public AdpMyServiceFragment(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitle[position];
	}

	@Override
	public Fragment getItem(int position) {

		Fragment frag = null;

		// Positions outside 0–1 return null; getPageTitle has no such guard and throws for them.
		if (position >= 0 && position < 2)
			switch (position) {
			case 0:
				frag = FragmentMyCrntService.newInstance(position);
				break;
			case 1:
				frag = FragmentMyServiceHistory.newInstance(position);
				break;
			default:
				break;
			}

		return frag;
	}
}
