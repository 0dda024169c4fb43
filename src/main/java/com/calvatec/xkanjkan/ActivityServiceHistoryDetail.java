/*
 * Shows the details of one finished consultation: a doctor header, the talk summary and
 * conclusion, and the prescribed drugs split across three tabs. onCreate reads the doctor and
 * service indexes from the intent, builds the views, then sends request 82. The handler copies the
 * doctor item and prescriptions out of the shared global object, and initHeader fills the header
 * and sorts prescription items into three lists by type "1", "2" or "3". update(n) copies one of
 * those lists into myDate, which is the list the adapter holds, and refreshes the ListView. The
 * header bar turns opaque once the content has scrolled past 40 pixels and transparent again below
 * 10.
 */
package com.calvatec.xkanjkan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemDoctorList;
import com.star.item.ItemDrug;
import com.star.item.ServicePrescription;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

/**
 * 文 件 名: ActivityServiceHistoryDetail.java
 * 文件描述：诊断详情
 */
public class ActivityServiceHistoryDetail extends MyBaseActivity implements View.OnClickListener{
    private ListView listView = null;//列表
    private AdapterListView adapter = null;//列表适配器
    /**
     * Starts as an empty item and is replaced by the shared global item when request 82 succeeds;
     * the header and the evaluate click both read it.
     */
    private ItemDoctorList itemDoctorList = new ItemDoctorList();

    private TextView introTv;
    private TextView coculTv;

    private TextView type1, type2, type3;
    /**
     * Drug items from prescriptions of type "1", "2" and "3" respectively, appended once in
     * initHeader and read by update.
     */
    private ArrayList<ItemDrug> typePre1 = new ArrayList<ItemDrug>();
    private ArrayList<ItemDrug> typePre2 = new ArrayList<ItemDrug>();
    private ArrayList<ItemDrug> typePre3 = new ArrayList<ItemDrug>();
    /**
     * The adapter keeps this same list object, so update changes it in place with clear and addAll
     * rather than assigning a new list.
     */
    private ArrayList<ItemDrug> myDate = new ArrayList<ItemDrug>();


    private ArrayList<ServicePrescription> arrayPrescriptions = new ArrayList<ServicePrescription>();
    /**
     * When non-empty, initHeader hides the evaluate button entirely.
     */
    private String result = "";//来自
    private long doctorIdx;
    private long serviceIdx;
    /**
     * Records whether the header currently has the opaque background, so repeated MOVE events past
     * 40 px set the resource only once.
     */
    boolean flag = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hos_detail);
        // A missing extra becomes "", so the later "".equals(result) test treats it the same as an
        // empty value.
        result = getIntent().getStringExtra("result") == null ? "" : getIntent().getStringExtra("result");
        doctorIdx = getIntent().getExtras().getLong("doctorIdx", 0L);
        serviceIdx = getIntent().getExtras().getLong("serviceIdx", 0L);
        initView();
        callApi();
    }

    private void initView() {
        findViewById(R.id.judegTvLayout).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText("诊断详情");

        adapter = new AdapterListView(myDate);
        listView = (ListView) findViewById(R.id.evl_listView);
        listView.setAdapter(adapter);
        // Measured here on the still-empty list; update calls it again after every data change.
        setListViewHeightBasedOnChildren(listView);

        type1 = (TextView) this.findViewById(R.id.typeD1);
        type2 = (TextView) this.findViewById(R.id.typeD2);
        type3 = (TextView) this.findViewById(R.id.typeD3);
        type1.setOnClickListener(this);
        type2.setOnClickListener(this);
        type3.setOnClickListener(this);

        findViewById(R.id.loHeader).setBackgroundResource(R.color.transparent);
        // Returns false so the touch still reaches the view and scrolling works; the listener only
        // watches the scroll offset.
        findViewById(R.id.hideLayout).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {
                int scrollY = v.getScrollY(); //当前高度
                // Below 10 px the header is reset on any event; for example scrollY 5 makes it
                // transparent.
                if(scrollY<10){
                    findViewById(R.id.loHeader).setBackgroundResource(R.color.transparent);
                    flag = false;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        if(scrollY == 0 || scrollY<10){
                            findViewById(R.id.loHeader).setBackgroundResource(R.color.transparent);
                            flag = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Between 10 and 40 px nothing changes, so the header keeps whichever
                        // state it had; scrollY 25 after reaching 50 stays opaque.
                        if(scrollY>40){
                            if(!flag){
                                findViewById(R.id.loHeader).setBackgroundResource(R.color.service_title);
                                flag = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void callApi() {
        // Content stays hidden while the dialog waits; the handler makes it visible again for any
        // reply.
        if (waitDlg != null){
            waitDlg.show();
            findViewById(R.id.hideLayout).setVisibility(View.GONE);
        }
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
        params.put("serviceIdx", String.valueOf(serviceIdx));
        params.put("doctorIdx", String.valueOf(doctorIdx));
        params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
        // The reply reaches myhandler with the same number, 82, under "type".
        con.get(mContext, 82, params, myhandler);
    }

    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            msg.getData().getString("content");
            // The dialog is dismissed and content shown before the type and state are checked, so
            // a failed reply does not leave the screen blank.
            if (waitDlg != null) waitDlg.dismiss();
            findViewById(R.id.hideLayout).setVisibility(View.VISIBLE);
            switch (type) {
                case 82:
                    if (state == 1000) {
                        // State 1000 is the connection's success code; status_Flag on the global
                        // object then decides between showing the data and closing the screen with
                        // a toast.
                        if (myglobal.status_Flag) {
                            itemDoctorList = myglobal.histoServiceItem;
                            // Appended, not replaced; initHeader reads this list to build the
                            // three tabs.
                            arrayPrescriptions.addAll(myglobal.arrayPrescription);//处方
                            adapter.notifyDataSetChanged();
                            initHeader();            //初始化顶部数据
                        } else {
                            Toas("网络出错了需要被抢救", Toast.LENGTH_LONG);
                            finish();
                        }

                    } else {
                        // Other states only show a toast and leave the screen open with its
                        // default contents.
                        Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                    }
                    break;
            }
        }
    };

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.judegTvLayout:
                // The evaluation screen opens only when isEvaluate is not 1, and this screen is
                // finished after launching it.
                if(1L != itemDoctorList.getIsEvaluate().longValue()) {
                    Intent intent = new Intent(this, ActivityDoctorEvaluation.class);
                    intent.putExtra("doctorIdx", itemDoctorList.getDoctorIdx());
                    intent.putExtra("serviceIdx", itemDoctorList.getServiceIdx());
                    startActivity(intent);
                    finish();
                }

                break;
            case R.id.typeD1:
                // Each tab button shows its own prescription type, highlighted even when that type
                // has no items.
                update(1);   //更新处方
                break;
            case R.id.typeD2:
                update(2);   //更新处方
                break;
            case R.id.typeD3:
                update(3);   //更新处方
                break;
        }
    }

    private void initHeader() {
        // Everything below runs only when the doctor name is non-empty; otherwise the views keep
        // their layout defaults and no prescriptions are sorted.
        if (!"".equals(itemDoctorList.getDoctorName())) {
            setTextKs(R.id.doctorIsEvaluate, "评价");
            setTextKs(R.id.doctorName, itemDoctorList.getDoctorName());                              //姓名
            setTextKs(R.id.doctorCategory, itemDoctorList.getDoctorDepartment());                    //科室名称
            setTextKs(R.id.doctorRank, itemDoctorList.getDoctorPlaceDesc());                         //等级
            // Takes the part of the title before the first ';', so "A;B" shows "A"; a title
            // without ';' is shown whole.
            setTextKs(R.id.doctorInfo, itemDoctorList.getTitle().split(";")[0]);                     //职位
            setTextKs(R.id.intro, itemDoctorList.getTitle());                                        //简介
            setTextKs(R.id.doctorGoodAt, itemDoctorList.getGoodAt());                                //擅长
            introTv = (TextView) findViewById(R.id.descIntro);                           //沟通描述
            coculTv = (TextView) findViewById(R.id.resulIntro);                        //诊断结论
            introTv.setText(itemDoctorList.getDesc());
            coculTv.setText(itemDoctorList.getConclusion());
            // The talk and conclusion sections are made visible only when their text is non-empty.
            if (!"".equals(itemDoctorList.getDesc())) {
                findViewById(R.id.talkLayout).setVisibility(View.VISIBLE);
                setTextKs(R.id.descIntro, itemDoctorList.getDesc());
            }
            if (!"".equals(itemDoctorList.getConclusion())) {
                findViewById(R.id.resultLayout).setVisibility(View.VISIBLE);
                setTextKs(R.id.resulIntro, itemDoctorList.getConclusion());
            }
            // An empty result shows the button as "评价" or "已评价" depending on isEvaluate; any other
            // result hides it.
            if ("".equals(result)) {
                if (1L != itemDoctorList.getIsEvaluate().longValue()) {
                    setTextKs(R.id.doctorIsEvaluate, "评价");
                    findViewById(R.id.judegTvLayout).setBackgroundResource(R.drawable.btn_bg_or_cire);
                } else {
                    setTextKs(R.id.doctorIsEvaluate, "已评价");
                    findViewById(R.id.judegTvLayout).setBackgroundResource(R.drawable.btn_bg_cire_normal);
                }
            } else {
                findViewById(R.id.judegTvLayout).setVisibility(View.GONE);
            }
            String url;
            if (itemDoctorList.getDoctorProfile().startsWith("http")) {
                url = itemDoctorList.getDoctorProfile();
            } else {
                url = itemDoctorList.getDoctorProfile();
            }

            imageLoader.displayImage(url, (ImageView) findViewById(R.id.ivPhoto), ((ActivityServiceHistoryDetail) mContext).optionsPortrait);

            if (arrayPrescriptions.size()!= 0) {
                // Every item of every prescription goes into the list for its type; prescriptions
                // with types other than "1", "2" and "3" are ignored.
                for (int i = 0; i <arrayPrescriptions.size(); i++) {
                    if ("1".equals(arrayPrescriptions.get(i).getType())) {
                        for (int j = 0; j < arrayPrescriptions.get(i).getPrescriptionItems().size(); j++) {
                            typePre1.add(arrayPrescriptions.get(i).getPrescriptionItems().get(j));
                        }
                    }
                    if ("2".equals(arrayPrescriptions.get(i).getType())) {
                        for (int j = 0; j < arrayPrescriptions.get(i).getPrescriptionItems().size(); j++) {
                            typePre2.add(arrayPrescriptions.get(i).getPrescriptionItems().get(j));
                        }
                    }
                    if ("3".equals(arrayPrescriptions.get(i).getType())) {
                        for (int j = 0; j < arrayPrescriptions.get(i).getPrescriptionItems().size(); j++) {
                            typePre3.add(arrayPrescriptions.get(i).getPrescriptionItems().get(j));
                        }
                    }
                }

                // The first non-empty type is shown: with no type 1 items and three type 2 items,
                // update(2) runs; if all three are empty no tab is highlighted and the list stays
                // empty.
                if (typePre1.size()!= 0) {
                    update(1);
                } else if (typePre2.size()!= 0){
                    update(2);
                } else if (typePre3.size()!=0){
                    update(3);
                }
            }
        }
    }

    /**
     * Holds a row's three text views so a recycled row skips the findViewById lookups.
     */
    private class ViewHo {
        private TextView unit = null;
        private TextView count = null;
        private TextView drugName = null;
    }

    /**
     * Displays whatever list object it was given, one row per drug with count, name and unit.
     */
    public class AdapterListView extends BaseAdapter {
        ArrayList<ItemDrug> mDate = new ArrayList<ItemDrug>();           //集合

        public AdapterListView(ArrayList<ItemDrug> object) {
            this.mDate = object;
        }

        @Override
        public int getCount() {
            return mDate.size();
        }

        @Override
        public Object getItem(int position) {
            return mDate.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 获得Item的View
        @Override
        public View getView(int position, View convertView, ViewGroup paranet) {
            View v = convertView;
            ViewHo holder;
            // A recycled row reuses the holder stored in its tag; a new row is inflated and its
            // holder attached with setTag.
            if (v != null) {
                v = convertView;
                holder = (ViewHo) v.getTag();
            } else {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_medications, null);
                holder = new ViewHo();
                holder.count = (TextView) v.findViewById(R.id.count);
                holder.drugName = (TextView) v.findViewById(R.id.name);
                holder.unit = (TextView) v.findViewById(R.id.unit);
                v.setTag(holder);
            }
            holder.count.setText(String.valueOf(mDate.get(position).getCount()));
            holder.drugName.setText(String.valueOf(mDate.get(position).getName()));
            holder.unit.setText(String.valueOf(mDate.get(position).getUnit()));
            // 隔行换色
            if (position % 2 == 0) {
                // Both branches set a background, so a recycled row never keeps the colour from
                // its previous position.
                v.setBackgroundColor(getResources().getColor(R.color.gray_press));
            } else {
                v.setBackgroundResource(R.color.transparent);
            }
            return v;
        }
    }

    /**
     * Every tab is first reset to the base colour and then the chosen one highlighted; a type
     * outside 1 to 3 leaves all tabs unhighlighted and the list unchanged.
     */
    private void update(int type) {
        type1.setBackgroundColor(this.getResources().getColor(R.color.app_color_last));
        type2.setBackgroundColor(this.getResources().getColor(R.color.app_color_last));
        type3.setBackgroundColor(this.getResources().getColor(R.color.app_color_last));
        int colors = this.getResources().getColor(R.color.deail_color);
        switch (type) {
            case 1:
                if (typePre1.size() != 0) {
                    type1.setBackgroundColor(colors);
                    myDate.clear();
                    myDate.addAll(typePre1);
                    // The height helper runs after myDate is refilled and before the adapter is
                    // notified.
                    setListViewHeightBasedOnChildren(listView);
                    adapter.notifyDataSetChanged();
                } else {
                    type1.setBackgroundColor(colors);
                    myDate.clear();
                    setListViewHeightBasedOnChildren(listView);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (typePre2.size() != 0) {
                    type2.setBackgroundColor(colors);
                    myDate.clear();
                    myDate.addAll(typePre2);
                    setListViewHeightBasedOnChildren(listView);
                    adapter.notifyDataSetChanged();
                } else {
                    type2.setBackgroundColor(colors);
                    myDate.clear();
                    setListViewHeightBasedOnChildren(listView);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (typePre3.size() != 0) {
                    type3.setBackgroundColor(colors);
                    myDate.clear();
                    myDate.addAll(typePre3);
                    setListViewHeightBasedOnChildren(listView);
                    adapter.notifyDataSetChanged();
                } else {
                    type3.setBackgroundColor(colors);
                    myDate.clear();
                    setListViewHeightBasedOnChildren(listView);
                    adapter.notifyDataSetChanged();
                }

                break;
        }
    }

}
