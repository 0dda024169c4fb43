/*
 * Shows the current user's forum replies as a paged list that loads more on pull-up, and lets the
 * user delete their own replies. initView binds the adapter and calls refreshData, which posts
 * request type 50 for page page_no; myhandler then merges the results from the shared
 * myglobal.array_Talk1 into arrayTalkList. A long press on one of the user's own rows opens a
 * confirm dialog, and onClick sends delete request type 13. On success the handler deletes the
 * local database row and sends a broadcast, and MyBroadcastReceiver removes the row from the list.
 * delPos, delTalkIdx and page_no carry state between these callbacks, so they must be set before
 * the request that reads them.
 */
package com.calvatec.xkanjkan.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.RDActivityCommentList;
import com.calvatec.xkanjkan.RDLuntanManage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.dlg.MyBaseDialog;
import com.star.item.GuanzuDoctorTalkItem;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

public class FragmentLuntanHuifu extends MyBaseFragment implements View.OnClickListener {

    private PullToRefreshListView lvBase;
    private ListView lvActual;
    private static final String ARG_POSITION = "position";
    private MyBaseDialog dlgBox = null;
    /**
     * Index of the long-pressed row, set in onLongClick and read when the delete is confirmed;
     * stays -1 until the first long press.
     */
    private int delPos = -1;
    /**
     * Id sent in the delete request, read again by deleteThisTalk and deleteBroadcast once the
     * response arrives.
     */
    private String delTalkIdx = "";
    private String myID = "";
    /**
     * Zero-based page index sent to the server; page 0 replaces the list, higher pages append to
     * it.
     */
    private int page_no = 0;

    private FreeShuoListAdapter adapter = null;
    private MyGlobal _myglobal = null;
    private ArrayList<GuanzuDoctorTalkItem> arrayTalkList = new ArrayList<GuanzuDoctorTalkItem>();
    private int position;
    private MyBroadcastReceiver closeReceiver;

    /**
     * Receives MyHttpConnection results on the main thread; the bundle carries the request type, a
     * state code (1000 on success) and the response text.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String strResponse = msg.getData().getString("content");

            // The wait dialog is shown in refreshData; it is dismissed 200 ms later, and only if
            // the fragment is still attached, because getActivity returns null after detach.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    RDLuntanManage act = (RDLuntanManage) getActivity();
                    if (act != null && act.waitDlg != null) {
                        act.waitDlg.dismiss();
                    }
                }
            }, 200);

            setThread_flag(false);
            switch (type) {
                // delete reply request
                case 13:
                    if (state == 1000) {
                        // status_API is read and reset to empty, so its value does not carry over
                        // into the next response.
                        String status_API = myglobal.status_API;
                        myglobal.status_API = "";

                        if (myglobal.status_Flag == true) {
                            // deleteThisTalk and deleteBroadcast both read delTalkIdx, saved
                            // when the request was sent. The row is removed later by this
                            // fragment's own receiver when the broadcast comes back.
                            deleteThisTalk();
                            deleteBroadcast();
                            Toast.makeText(mContext, "删除成功.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // reply list request
                case 50:
                    // The pull-up indicator is stopped whatever the outcome, so a failed load does
                    // not leave it spinning.
                    lvBase.onRefreshComplete();

                    if (state == 1000) {
                        if (myglobal.status_Flag == true) {
                            // Page 0 replaces the list and later pages append; for example,
                            // page_no 2 adds its rows after those from pages 0 and 1.
                            if (page_no == 0) arrayTalkList.clear();
                            arrayTalkList.addAll(myglobal.array_Talk1);
                            // The shared global list is cleared after copying, so the next
                            // response does not append the same items again.
                            myglobal.array_Talk1.clear();
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else if (page_no > 0) {
                        page_no--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The position is stored in the arguments so it survives re-creation by the framework;
     * onCreate reads it back.
     */
    public static FragmentLuntanHuifu newInstance(int position) {
        FragmentLuntanHuifu f = new FragmentLuntanHuifu();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // myID is sent as userIdx in every request and is compared with each row's writer id to
        // decide whether a row can be deleted.
        myID = myglobal.user.getUserIdx();

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yisheng.delete.luntan.lunti");
        myIntentFilter.addAction("com.yisheng.new.comment.add.guanzhu.luntan");
        myIntentFilter.addAction("com.yisheng.delete.comment.luntan.lunti");
        closeReceiver = new MyBroadcastReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        mContext.registerReceiver(closeReceiver, myIntentFilter);

        position = getArguments().getInt(ARG_POSITION);
        _myglobal = MyGlobal.getInstance();
    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(closeReceiver);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is wrapped in a FrameLayout that fills its parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout fl = new FrameLayout(mContext);
        fl.setLayoutParams(params);

        View view = inflater.inflate(R.layout.fragment_data, container, false);
        initView(view);

        fl.addView(view);

        return fl;
    }

    private void initView(View view) {
        lvBase = (PullToRefreshListView) view.findViewById(R.id.lvBase);
        // Only pull-up is enabled, so onPullDownToRefresh is never triggered; pull-up loads the
        // next page.
        lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        lvActual = lvBase.getRefreshableView();
        lvBase.setScrollingWhileRefreshingEnabled(true);
        lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page_no++;
                refreshData();
                // Stops the indicator after 500 ms even if no response has arrived yet; case 50 in
                // the handler stops it again when the response comes.
                postRefreshComplete(lvBase);
            }
        });

        adapter = new FreeShuoListAdapter(arrayTalkList);
        lvBase.setAdapter(adapter);

        // Resets to the first page each time the view is built, so the first load replaces any
        // rows already held.
        page_no = 0;
        refreshData();
    }

    /**
     * Posts request type 50 with the user id, the install id from stored history and the page,
     * then shows the activity's wait dialog. The cast requires the host activity to be
     * RDLuntanManage.
     */
    private void refreshData() {
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        {
            params.put("userIdx", myID);
            String getuiCID = myglobal.readHistory("getuiCID");
            params.put("installId", getuiCID);
            params.put("page", Integer.toString(page_no));
            con.post(mContext, 50, params, myhandler);
        }
        if (((RDLuntanManage) getActivity()).waitDlg != null) {
            ((RDLuntanManage) getActivity()).waitDlg.show();
        }
    }

    private void deleteThisTalk() {
        // Single quotes in myID are doubled before it goes into the quoted SQL literal; delTalkIdx
        // is appended unquoted because it comes from a numeric id.
        String safeID = myID == null ? null : myID.replace("'", "''");
        String sqlStr = "DELETE FROM tb_forum WHERE fd_myIdx='" + safeID + "' AND fd_forumIdx=" + delTalkIdx;
        myglobal.dbAdp.execRawQuery(sqlStr);
    }

    /**
     * Sent after a successful delete; this fragment's own receiver handles the action and removes
     * the row from the list.
     */
    private void deleteBroadcast() {
        Intent intent = new Intent("com.yisheng.delete.luntan.lunti");
        intent.putExtra("talkIdx", delTalkIdx);
        mContext.sendBroadcast(intent);
    }

    private void postRefreshComplete(final PullToRefreshListView lvList) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvList.onRefreshComplete();
            }
        }, 500);
    }

    /**
     * The fragment is passed as both button listeners, so OK and Cancel arrive in onClick.
     */
    private void showDialog(String title, String content) {
        dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm", title, content, this, this);
        dlgBox.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_ok:
                dlgBox.dismiss();
                {
                    MyHttpConnection con = new MyHttpConnection();
                    RequestParams params = new RequestParams();
                    {
                        String getuiCID = myglobal.readHistory("getuiCID");
                        params.put("userIdx", myID);
                        params.put("installId", getuiCID);
                        // The id is read from the row chosen by the last long press and saved so
                        // the handler can use it when request 13 returns.
                        delTalkIdx = String.valueOf(arrayTalkList.get(delPos).getTalkCarefulIdx());
                        params.put("talkIdx", delTalkIdx);
                        con.post(mContext, 13, params, myhandler);
                    }
                }
                break;
            case R.id.btn_confirm_no:
                dlgBox.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The delete action removes the first row whose id, as a string, equals the talkIdx extra and
     * then returns. A new-comment or comment-delete action reloads from page 0 instead.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("com.yisheng.delete.luntan.lunti")) {
                    String talkIdx = intent.getStringExtra("talkIdx");
                    for (int i = 0; i < arrayTalkList.size(); i++) {
                        String id = String.valueOf(arrayTalkList.get(i).getTalkCarefulIdx());
                        if (id.equals(talkIdx)) {
                            arrayTalkList.remove(i);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                // A delete action with no matching row also reaches this check, but it is not one
                // of these two actions, so nothing more happens.
                if (intent.getAction().equals("com.yisheng.new.comment.add.guanzhu.luntan") || intent.getAction().equals("com.yisheng.delete.comment.luntan.lunti")) {
                    page_no = 0;
                    refreshData();
                }
            }
        }
    }

    /**
     * Holds the same list instance as arrayTalkList, so any change to that list followed by
     * notifyDataSetChanged shows on screen.
     */
    public class FreeShuoListAdapter extends BaseAdapter {
        private ArrayList<?> arrListItem = null;

        // Constructor
        public FreeShuoListAdapter(final ArrayList<?> arrItem) {
            arrListItem = arrItem;
        }

        public int getCount() {
            return arrListItem.size();
        }

        public Object getItem(final int position) {
            return arrListItem.get(position);
        }

        /**
         * The item id is just the row position, so ids shift when a row is removed.
         */
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            TalkViewHolder viewHolder;

            // Inflates and looks up the child views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.list_huifu_luntan, null);

                viewHolder = new TalkViewHolder();
                viewHolder.iv_memberPhoto = (ImageView) v.findViewById(R.id.iv_memberPhoto);
                viewHolder.tv_userName = (TextView) v.findViewById(R.id.tv_userName);
                viewHolder.tv_content = (TextView) v.findViewById(R.id.tv_content);
                viewHolder.li_image_frame = (LinearLayout) v.findViewById(R.id.li_image_frame);
                viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);

                viewHolder.li_likeCount_frame = (LinearLayout) v.findViewById(R.id.li_likeCount_frame);
                viewHolder.li_memoCount_frame = (LinearLayout) v.findViewById(R.id.li_memoCount_frame);
                viewHolder.tv_likeCount = (TextView) v.findViewById(R.id.tv_likeCount);
                viewHolder.tv_memoCount = (TextView) v.findViewById(R.id.tv_memoCount);

                viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                viewHolder.li_Frame = (LinearLayout) v.findViewById(R.id.li_Frame);
                v.setTag(viewHolder);
            } else viewHolder = (TalkViewHolder) v.getTag();

            GuanzuDoctorTalkItem item = arrayTalkList.get(position);
            if (item != null) {
                String s = "";
                // A writer name that is an empty string is replaced by a placeholder label.
                if (item.getWriterName().equals("")) s = "未确定";
                else s = item.getWriterName();

                viewHolder.tv_userName.setText(s);

                long ID = item.getWriterIdx();
                int i = (int) ID / 1000;
                String url = "";

                ImageLoader.getInstance().displayImage(url, viewHolder.iv_memberPhoto, optionsPortrait);

                // tv_content shows the original post's title with a prefix, while tvTitle further
                // down shows the reply text itself.
                viewHolder.tv_content.setText("原帖: " + item.getTitle());

                viewHolder.li_image_frame.setVisibility(View.GONE);

                // get_time holds a numeric timestamp string that is parsed to a long; MyUtil turns
                // it into a date string and then into the display style.
                String pubTime = MyUtil.getDate(Long.valueOf(item.get_time()));
                String d_str = MyUtil.setDateStyleDH(pubTime);
                viewHolder.tv_time.setText(d_str);

                viewHolder.li_likeCount_frame.setVisibility(View.GONE);
                viewHolder.li_memoCount_frame.setVisibility(View.GONE);

                viewHolder.tvTitle.setText(myglobal.GetSendText(mContext, item.getContent()));

                // Listeners are set again on every bind because the row view may be recycled from
                // another position.
                final int pos = position;
                viewHolder.li_Frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, RDActivityCommentList.class);
                        intent.putExtra("talkIdx", String.valueOf(arrayTalkList.get(pos).getTalkCarefulIdx()));
                        startActivity(intent);
                    }
                });

                viewHolder.li_Frame.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        delPos = pos;
                        // Only rows whose writer id, as a string, equals myID offer deletion; for
                        // other rows the method returns false and the long press is not consumed.
                        if (Long.toString(arrayTalkList.get(delPos).getWriterIdx()).equals(myID)) {
                            showDialog("提示", "您想删除这个主题吗？");
                            // Consumes the long press so the click listener does not also fire
                            // on release.
                            return true;
                        }
                        return false;
                    }
                });
            }

            return v;
        }
    }

    /**
     * Caches a row's child views in the row's tag so getView does not search for them again on
     * each bind.
     */
    public class TalkViewHolder {
        ImageView iv_memberPhoto;
        TextView tv_userName;
        TextView tv_content;
        LinearLayout li_image_frame;
        TextView tv_time;
        LinearLayout li_likeCount_frame;
        LinearLayout li_memoCount_frame;
        TextView tv_likeCount;
        TextView tv_memoCount;

        TextView tvTitle;
        LinearLayout li_Frame;
    }
}
