/*
 * Handles pull gestures on the activity's list: pulling down requests data for lastFlag, advances
 * the page counter and ends the refresh animation.
 */
package com.calvatec.xkanjkan;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ActivitySpeciallyAsk$6 implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private final ActivitySpeciallyAsk activity;
	
	public ActivitySpeciallyAsk$6(ActivitySpeciallyAsk activity) {
		this.activity = activity;
	}

	/**
	 * Pulling up does nothing, so no page loads from that gesture.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.activity.updateDate(this.activity.lastFlag);
		this.activity.page++;
		this.activity.postRefreshComplete(this.activity.pull);
	}
}
