/*
 * Shows a doctor's conclusion and two prescriptions for the current chat service. onCreate sets up
 * the title and the two drug lists, then callApi posts request type 24 with
 * ActivityChatting.SERVICEIDX and hides the result layout. mHandler reacts to state 1000 for that
 * type: when myglobal.status_Flag is set, it copies myglobal.itemDoctorResult into the local
 * result, fills the views through initDatas, and recycles the global. Any other state shows an
 * error toast.
 */
package com.calvatec.xkanjkan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemDoctorResult;
import com.star.item.ItemDrug;
import com.star.item.ItemPrescription;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class ActivityDoctorResult extends MyBaseActivity implements View.OnClickListener{
    private ListView drug1=null;
    private ListView drug2=null;
    /**
     * adapter drives drug1 from the first prescription, and adapterFirst drives drug2 from the
     * second.
     */
    private DrugAdapter adapter=null;
    private DrugAdapter adapterFirst=null;
    private ArrayList<ItemDrug> itemDrug=new ArrayList<ItemDrug>();
    private ArrayList<ItemDrug> itemDrugFirst=new ArrayList<ItemDrug>();
    /**
     * Local copy of the result, filled from the global in the handler and recycled in onDestroy.
     */
    private ItemDoctorResult itemDcotorRe=new ItemDoctorResult();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        initTitle();
        callApi();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
        }
    }

    private void callApi() {
        MyHttpConnection con1=new MyHttpConnection();
        RequestParams params=new RequestParams();
        params.put("serviceIdx",ActivityChatting.SERVICEIDX);
        con1.post(mContext,24,params,mHandler);
        // The result area stays hidden until a successful reply makes it visible.
        findViewById(R.id.hideLayout).setVisibility(View.GONE);
        if(waitDlg!=null)
            waitDlg.show();
    }

    private void initTitle() {
        TextView tv=(TextView)findViewById(R.id.tvTitle);
        findViewById(R.id.btnBack).setOnClickListener(this);
        tv.setText("医生药方");
        drug1=(ListView)findViewById(R.id.drugListView1);
        drug2=(ListView)findViewById(R.id.drugListView2);
    }
    private void initDatas() {
        // Only a result with exactly two prescriptions is drawn; with any other count the result
        // area is shown but its texts and lists stay unfilled.
        if(itemDcotorRe.getPrescription().size()==2){
            ((TextView)findViewById(R.id.resultTv)).setText(itemDcotorRe.getConclusion());
            // A type byte of 0 selects the first label, and any other value selects the second.
            if(itemDcotorRe.getPrescription().get(0).getType().byteValue()==0){
                ((TextView)findViewById(R.id.type1)).setText("药草");
            }else{
                ((TextView)findViewById(R.id.type1)).setText("药中");
            }
            ((TextView)findViewById(R.id.drug1Content)).setText(itemDcotorRe.getPrescription().get(0).getDesc());
            // Drugs are appended to the field list before the adapter is created, so that adapter
            // starts with the full list.
            itemDrug.addAll(itemDcotorRe.getPrescription().get(0).getDrugList());
            adapter=new DrugAdapter(itemDrug);
            drug1.setAdapter(adapter);
            setListViewHeightBasedOnChildren(drug1);

            if(itemDcotorRe.getPrescription().get(1).getType().byteValue()==0){
                ((TextView)findViewById(R.id.type2)).setText("草药");
            }else{
                ((TextView)findViewById(R.id.type2)).setText("中药");
            }
            ((TextView)findViewById(R.id.drug2Content)).setText(itemDcotorRe.getPrescription().get(1).getDesc());
            itemDrugFirst.addAll(itemDcotorRe.getPrescription().get(1).getDrugList());
            adapterFirst=new DrugAdapter(itemDrugFirst);
            drug2.setAdapter(adapterFirst);
            setListViewHeightBasedOnChildren(drug2);
        }
    }
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type=msg.getData().getInt("type");
            int state=msg.getData().getInt("state");
            msg.getData().getString("content");
            // The wait dialog is dismissed 200 ms after any reply, whatever its type or state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(waitDlg!=null)
                        waitDlg.dismiss();
                }
            },200);
            switch (type){
                case 24:
                    // State 1000 is the success code for request 24; any other state shows the
                    // long error toast.
                    if(state==1000){
                        if(myglobal.status_Flag){
                            findViewById(R.id.hideLayout).setVisibility(View.VISIBLE);
                            if(myglobal.itemDoctorResult!=null){
                                // The global result is copied before initDatas reads it, because
                                // it is recycled right afterwards and only the local copy stays
                                // usable.
                                itemDcotorRe.copyDate(myglobal.itemDoctorResult);
                                initDatas();
                                myglobal.itemDoctorResult.recycle();
                            }
                        }
                    }else{
                        Toa("网络出错了需要被抢救",Toast.LENGTH_LONG);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling the local copy on destroy pairs with the copy made in the handler.
        itemDcotorRe.recycle();
    }

    public class DrugAdapter extends BaseAdapter{
        ArrayList<ItemDrug> data=new ArrayList<ItemDrug>();
        public DrugAdapter(ArrayList<ItemDrug> itemDrug) {
            super();
            // The default list is discarded; the adapter shares the caller's list.
            data=itemDrug;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=convertView;
            ViewHoder viewHoder;
            // Rows are inflated and given a holder only when there is no recycled view to reuse.
            if(view==null){
                LayoutInflater vi=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view=vi.inflate(R.layout.item_drug,null);
                viewHoder=new ViewHoder();
                viewHoder.drugTv=(TextView)view.findViewById(R.id.drugTv);
                viewHoder.unit=(TextView)view.findViewById(R.id.drugUnit);
                view.setTag(viewHoder);
            }else{
                viewHoder=(ViewHoder)view.getTag();
            }
            ItemDrug item=data.get(position);
            if(item!=null){
                viewHoder.drugTv.setText(item.getName());
                // The unit field shows the name followed by the unit; for example, name "X" and
                // unit "10g" display "X10g".
                viewHoder.unit.setText(item.getName()+item.getUnit());
            }
            return view;
        }
    }
    /**
     * Caches the two text views of a drug row so recycled rows skip findViewById.
     */
    class ViewHoder{
        TextView drugTv=null;
        TextView unit=null;
    }
}
