/*
 * Shows a paged doctor list with pull-to-refresh in both directions. onCreate builds the list and
 * loads page 1. callApi sends a GET with page and perPage=10, and handler receives the reply.
 * handler parses the JSON array into itemDoctorLists, the same list the adapter displays. Pulling
 * down clears the list and resets page to 1, pulling up advances page, and both call callApi after
 * BaseTask.MIN_DELAY.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.adapter.ItemListAdapter;
import com.star.item.ItemDoctorList;
import com.selrivo.MyHttpConnection;
import static com.calvatec.xkanjkan.BaseTask.STATUS_OK;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class ActivityAllDoctor extends MyBaseActivity {

    public PullToRefreshListView lvList;
    /**
     * The adapter shares this list object, so it is only cleared or appended in place, each change
     * followed by notifyDataSetChanged.
     */
    public ArrayList<ItemDoctorList> itemDoctorLists = new ArrayList<>();
    public ListView actualListView;
    public ItemListAdapter adapter;
    /**
     * Page counter starting at 1; it is moved before each request and moved back by handler when
     * the reply brings no list.
     */
    public int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        initView();
        callApi();
    }

    // Requests one page of the doctor list; the result arrives in handler.
    final void callApi() {
        // waitDlg may be null; when present it is dismissed at the start of handler.
        if(waitDlg != null)
            waitDlg.show();

        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("perPage", "10");
        // The request id 77 is what handler matches in msg.what to recognise this reply.
        con.get(mContext, 77, params, handler);
    }

    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(waitDlg != null)
                waitDlg.dismiss();

            final MessageObject msgObj = MessageObject.getMessage(mContext, msg);
            boolean loaded = false;
            if(msgObj != null) {
                switch(msg.what) {
                    case 77: {
                        // Replies with arg1 from 1 to 5 and an OK result are parsed; any other
                        // reply leaves loaded false.
                        if(msg.arg1 == 1 || msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 4 || msg.arg1 == 5) {
                            if(msgObj.getResultCode().equals(STATUS_OK)) {
                                JSONArray resultArray = msgObj.getResultArray();
                                if(resultArray != null) {
                                    loaded = true;
                                    parseList(resultArray);

                                    // arg1 values 1–3 and 5 notify the adapter here; with 4 the
                                    // items are appended to the list without a notify at this
                                    // point.
                                    if((msg.arg1 >= 1 && msg.arg1 <= 3) || msg.arg1 == 5 ) {
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            }
                        }
                    }
                    break;
                }
            }

            if(msg.what == 77) {
                // For example, a pull-up moves page from 3 to 4; if that reply fails or has no
                // array, page returns to 3 so the next pull-up asks for 4 again. Page 1 is never
                // decremented.
                if(!loaded && page > 1)
                    page--;
                // The pull spinner is stopped for every reply to request 77 except one with arg1
                // 5.
                if(msg.arg1 != 5)
                    lvList.onRefreshComplete();
            }
        }
    };

    private void parseList(JSONArray resultArray) {
        for(int i=0; i<resultArray.length(); i++) {
            ItemDoctorList item;
            try {
                item = ItemDoctorList.getItem(resultArray.getJSONObject(i));
            } catch (JSONException e) {
                // An entry that cannot be read as a JSON object is skipped instead of abandoning
                // the rest of the page.
                continue;
            }
            if(item != null) {
                // contains relies on ItemDoctorList's equals, so an item equal to one already
                // listed is not added twice.
                if(!itemDoctorLists.contains(item))
                    itemDoctorLists.add(item);
            }
        }

        // The empty-state view follows the whole accumulated list, not just the page just parsed.
        if(itemDoctorLists.size() > 0)
            findViewById(R.id.viewNoData).setVisibility(View.GONE);
        else
            findViewById(R.id.viewNoData).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

        }
    }

    private void initView() {
        setTextKs(R.id.tvTitle, "所有医生");
        findViewById(R.id.btnBack).setOnClickListener(this);

        lvList = (PullToRefreshListView) findViewById(R.id.listView);
        // BOTH enables pull-down, which reloads, and pull-up, which fetches the next page.
        lvList.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = lvList.getRefreshableView();
        adapter = new ItemListAdapter(this,itemDoctorLists, optionsRound1);
        actualListView.setAdapter(adapter);
        actualListView.setOnItemClickListener(new ActivityAllDoctor$1(this));

        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                lvList.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);

                // The list is emptied and the adapter notified at once, so rows are not shown from
                // an emptied list during the delay.
                itemDoctorLists.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                // The request is posted through handler and runs after BaseTask.MIN_DELAY, not
                // inside the refresh callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callApi();
                    }
                }, BaseTask.MIN_DELAY);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is advanced before the request is sent; handler steps it back if nothing
                // loads.
                page++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callApi();
                    }
                }, BaseTask.MIN_DELAY);
            }
        });
    }
}
