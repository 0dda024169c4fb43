/*
 * Pull-to-refresh listener for a list: pulling down resets to page 1, pulling up advances the
 * page, and each then refetches evaluations and posts refresh completion on the list view.
 */
package com.calvatec.xkanjkan;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ActivityMoreJudeg$1 implements PullToRefreshBase.OnRefreshListener2<ListView> {
    public final ActivityMoreJudeg activity;

    public ActivityMoreJudeg$1(ActivityMoreJudeg activity) {
        this.activity = activity;
    }

    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.nNowPage = 1;
        activity.getEvaluateFromService();
        activity.postRefreshComplete(activity.pullRefreshListView);
    }

    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page changes before the fetch, so the result handler, which clears the list only on
        // page 1, appends this page.
        ++activity.nNowPage;
        activity.getEvaluateFromService();
        activity.postRefreshComplete(activity.pullRefreshListView);
    }
}
