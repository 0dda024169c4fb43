/*
 * Handles messages that worker threads send to ActivityHotList. Each message's data carries an int
 * type and state. A 200 ms delayed task ends the list's refresh animations, and a type-65 message
 * with state 1000 moves items from the shared myglobal.arrayHotList buffer into the activity's
 * list and refreshes the adapter.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.tools.fd.runtime.IncrementalChange;

/**
 * 消息响应处理，所有子线程写消息通知到这里处理*/
public class ActivityHotList$5 extends Handler {
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    public final ActivityHotList activity;

    public ActivityHotList$5(ActivityHotList activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(final Message msg){
        IncrementalChange change = $change;
        // When a replacement implementation is installed in $change, the message is forwarded to
        // it and none of the code below runs.
        if (change != null) {
            change._access$dispatch("handleMessage.(Landroid/os/Message;)V", new Object[]{this, msg});
            return;
        }
        super.handleMessage(msg);
        // Bundle.getInt returns 0 for a missing key, so such a message takes the default branch
        // and only the refresh reset happens.
        final int type = msg.getData().getInt("type");
        final int state = msg.getData().getInt("state");
        msg.getData().getString("content");

        //这里等待刷新动画消失
        new Handler().postDelayed( new Runnable() {
            public void run() {
                // Runs for every message type and state, so both pull directions stop refreshing
                // even after a failure.
                activity.m_hotlist.setPullDownRefreshing(false);
                activity.m_hotlist.setPullUpRefreshing(false);
                activity.m_hotlist.onPullDownRefreshComplete();
                activity.m_hotlist.onPullUpRefreshComplete();
            }
        }, 200L);


        switch (type){
            case 65://更新
                if(state==1000){
                    // When index is 1 the old items are dropped so the new batch replaces them;
                    // any other index appends.
                    if(1 == activity.index){
                        activity.allHotItemsList.clear();
                    }
                    activity.allHotItemsList.addAll(activity.myglobal.arrayHotList);
                    // Emptying the shared buffer keeps a later message from appending the same
                    // items again.
                    activity.myglobal.arrayHotList.clear();
                    activity.adapter.notifyDataSetChanged();
                }else{
                    // Any state other than 1000 shows this long toast and leaves the list
                    // unchanged.
                    activity.Toa("网络出错了需要被抢救",Toast.LENGTH_LONG);
                }

                break;
            default:
                break;
        }
    }
};
