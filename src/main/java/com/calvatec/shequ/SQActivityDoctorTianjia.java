/*
 * Shows a searchable list of doctors, grouped under letter headers, and lets the user switch a
 * per-doctor flag through server calls. Every onResume posts request type 111 with the user id and
 * install id. When the reply arrives, the handler moves the list out of the shared global into
 * arrayFriends. performFilter then sorts it by pinyin, adds header rows, and fills addrbook
 * (shown) and addrbook1 (full copy used for searching). Typing narrows addrbook from addrbook1.
 * Tapping a tagged row posts 108 or 109, and a "1" reply flips that row's isCareful value. A "-7"
 * reply, or the logout broadcast, logs out and closes the screen.
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatec.shequ.adapter.SQDoctorListAdapter;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.item.ItemDoctorSimpleInfo;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

import org.selrivo.sort.IndexableListView;

public class SQActivityDoctorTianjia extends MyBaseActivity implements View.OnClickListener {
    public static final String ARG_POSITION = "position";

    private EditText etSearch;

    private SQDoctorListAdapter adapter = null;

    /**
     * Raw doctor list taken from the server reply; performFilter sorts it in place.
     */
    private ArrayList<ItemDoctorSimpleInfo> arrayFriends = new ArrayList<>();
    /**
     * List handed to the adapter; it is only cleared and refilled in place, and the adapter is
     * told with notifyDataSetChanged.
     */
    private ArrayList<ItemDoctorSimpleInfo> addrbook = new ArrayList<>();
    /**
     * Full list after performFilter, header rows included; performSearch always filters from this,
     * so earlier searches never shrink later results.
     */
    private ArrayList<ItemDoctorSimpleInfo> addrbook1 = new ArrayList<>();

    private IndexableListView lvList;

    /**
     * Reacts only to the "otheruser_logined" action by ending both the user and doctor sessions
     * and closing this screen.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals("com.yisheng.otheruser_logined")){
                autoLogOut();
                autoDoctorLogOut();
                finish();
            }
        }

    }
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    MyBroadcastReceiver messageReceiver;


    /**
     * Index into addrbook of the last tapped row; the handler reads it when the 108/109 reply
     * arrives, against whatever addrbook holds at that moment.
     */
    int sel_position;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String retVal = "";

            switch (type) {
                case 108:
                case 109:
                    if (state == 1001) {
                    } else if (state == 1002) {
                    } else if (state == 1000) {
                        // The status is read and then reset to "", so a later message cannot act
                        // on this reply's status again.
                        retVal = myglobal.status_API;
                        myglobal.status_API = "";
                        // Flips "1" to "0" and "0" to "1"; any other value is left as it is.
                        if (retVal.equals("1")) {
                            if(addrbook.get(sel_position).getIsCareful().equals("1")) {
                                addrbook.get(sel_position).setIsCareful("0");
                            }
                            else if(addrbook.get(sel_position).getIsCareful().equals("0")) {
                                addrbook.get(sel_position).setIsCareful("1");
                            }
                            adapter.notifyDataSetChanged();
                        }else if(retVal.equals("-7")){
                            Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("com.yisheng.otheruser_logined");
                            mContext.sendBroadcast(intent);
                            finish();
                        }
                    }
                    break;

                case 111:
                    if (state == 1001) {
                    } else if (state == 1002) {
                    } else if (state == 1000) {
                        retVal = myglobal.status_API;
                        myglobal.status_API = "";
                        if (retVal.equals("1")) {
                            // The global list is copied and then cleared, so each reply's data is
                            // used once.
                            arrayFriends.clear();
                            arrayFriends.addAll(myglobal.arrayDoctorSimpleInfo);
                            myglobal.arrayDoctorSimpleInfo.clear();
                        }else if(retVal.equals("0")){
                            arrayFriends.clear();
                        }else if(retVal.equals("-7")){
                            Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("com.yisheng.otheruser_logined");
                            mContext.sendBroadcast(intent);
                            finish();
                            // Returns so that performFilter is not run on a screen that is
                            // closing.
                            return ;
                        }

                        performFilter();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qun_create_activity);

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yisheng.otheruser_logined");
        messageReceiver =new MyBroadcastReceiver();
        registerReceiver(messageReceiver, myIntentFilter);

        InitView();
        InitListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching again on every resume keeps the list current after returning from other
        // screens.
        callAPI();
    }

    private void callAPI() {
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("userIdx", myglobal.user.getUserIdx());
        String getuiCID = myglobal.readHistory("getuiCID");
        params.put("installId", getuiCID);
        con.post(mContext, 111, params, handler);
    }

    private void InitView() {
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("关注医生");

        View btnOption = findViewById(R.id.btnOption);
        btnOption.setVisibility(View.INVISIBLE);

        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setHint("医生姓名");
        // Runs a search on every change to the text, not only when typing ends.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CharSequence name = s;
                performSearch(name);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void InitListView() {
        adapter = new SQDoctorListAdapter(mContext, addrbook, myglobal.timeDoctorString,"forDoctorTianjia");

        lvList = (IndexableListView) findViewById(R.id.lvList);
        lvList.setAdapter(adapter);
        // Fast scroll works with the letter header rows that performFilter inserts.
        lvList.setFastScrollEnabled(true);
    }


    /**
     * Keeps, in their original order, the entries of addrbook1 whose doctor name contains the
     * typed text (case-sensitive), then refreshes the list.
     */
    private void performSearch(CharSequence s) {
        if (addrbook1 == null) {
            return;
        }
        addrbook.clear();
        for (int i = 0; i < addrbook1.size(); i++) {
            if (addrbook1.get(i).getDoctorName().contains(s)) {
                addrbook.add(addrbook1.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                finish();
                break;
            }
        }

        // The tag is read after the button switch, so a view with an id case can also carry a
        // request tag.
        if (v.getTag() != null) {
            String tag = v.getTag().toString();

            // Both prefixes are eight characters long, so substring(8) gives the row index:
            // "guanzhu_3" gives 3 and "yiguanzu12" gives 12. A suffix that is not a number throws
            // NumberFormatException.
            if (tag.startsWith("guanzhu_")||tag.startsWith("yiguanzu")) {
                sel_position = Integer.parseInt(tag.substring(8));
                MyHttpConnection con = new MyHttpConnection();
                RequestParams params = new RequestParams();
                params.put("userIdx", myglobal.user.getUserIdx());
                params.put("doctorIdx", String.valueOf(addrbook.get(sel_position).getDoctorIdx()));
                String getuiCID = myglobal.readHistory("getuiCID");
                params.put("installId", getuiCID);
                // "guanzhu_" posts type 109 and "yiguanzu" posts type 108; the handler treats both
                // replies the same way.
                if(tag.startsWith("guanzhu_")){
                    con.post(mContext, 109, params, handler);
                } else if(tag.startsWith("yiguanzu")){
                    con.post(mContext, 108, params, handler);
                }
            }
        }
    }

    /**
     * Builds the indexed list. For pinyins "li", "liu", "wang", addrbook becomes header "L", li,
     * liu, header "W", wang.
     */
    private void performFilter() {
        // Returns with an empty list, leaving addrbook and addrbook1 unchanged.
        if (arrayFriends.size() == 0) {
            return;
        }
        addrbook.clear();
        addrbook1.clear();
        // Sorting comes first, so entries sharing a first letter are adjacent and each header is
        // placed just before its group.
        MyUtil.sortArrayByPinyin1(arrayFriends);

        ItemDoctorSimpleInfo pi = new ItemDoctorSimpleInfo();
        ArrayList<String> alphaList = new ArrayList<String>();

        String str1 = "";

        for (int i = 0; i < arrayFriends.size(); i++) {
            str1 = "";
            // An entry with an empty pinyin gets no header but is still added.
            if (!arrayFriends.get(i).getPinyin().equals("")) {
                str1 = arrayFriends.get(i).getPinyin().substring(0, 1);
                if (alphaList.indexOf(str1) == -1) {
                    pi = new ItemDoctorSimpleInfo();
                    pi.setPinyin(str1.toUpperCase());
                    addrbook.add(pi);
                    alphaList.add(str1);
                }
            }
            pi = ItemDoctorSimpleInfo.copyData(arrayFriends.get(i));
            addrbook.add(pi);
        }

        // Snapshot of the full indexed list, used as the source for later searches.
        addrbook1.addAll(addrbook);

        adapter.notifyDataSetChanged();
    }



    @Override
    protected void onDestroy() {
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
