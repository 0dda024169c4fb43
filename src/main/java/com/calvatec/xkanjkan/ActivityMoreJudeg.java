/*
 * Shows one doctor's evaluations as a paged list that can be pulled from either end. onCreate
 * reads the doctor id, builds the list and requests the first page. The refresh listener sets
 * page_no before each request. mHandler receives each reply on the main thread and either adds the
 * parsed items or steps page_no back. page_no is shared by the listener, callApi and mHandler.
 */
package com.calvatec.xkanjkan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.adapter.ItemJudgeAdapter;
import com.star.item.ItemDoctorEvaluateInfo;
import com.selrivo.MyHttpConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ActivityMoreJudeg extends MyBaseActivity implements View.OnClickListener{
	PullToRefreshListView lvList;
	ItemJudgeAdapter adapter; 
	/**
	 * The adapter is built on this same list instance, so changing it and then notifying the
	 * adapter updates the view.
	 */
	ArrayList<ItemDoctorEvaluateInfo> arrayItemEval = new ArrayList<ItemDoctorEvaluateInfo>();
	private String doctorIdx = "";
	
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_judge);
		// Defaults to 0 when the extra is absent.
		doctorIdx =  String.valueOf(getIntent().getExtras().getLong("doctorIdx",0l));
		if("".equals(doctorIdx)){
			Toa("网络出错了需要被抢救",Toast.LENGTH_LONG);
			finish();
		}
		initView();
		callApi();	
	}
	private void initView(){
		findViewById(R.id.btnBack).setOnClickListener(this);
		setTextKs(R.id.tvTitle, "医生评价");
		lvList = (PullToRefreshListView)findViewById(R.id.lvList);
		lvList.setMode(PullToRefreshBase.Mode.BOTH);
		ListView actualListView = lvList.getRefreshableView();
		adapter = new ItemJudgeAdapter(arrayItemEval, mContext);
		actualListView.setAdapter(adapter);
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				// pulling down reloads the first page, pulling up loads the next one
				if(pullToRefreshBase.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
					page_no = 1;
				}else page_no++;
				callApi();
			}
		});
	}
	/**
	 * One-based page index. Example: on page 3, a pull-up makes it 4, and a failed reply brings it
	 * back to 3, so the next pull-up asks for page 4 again.
	 */
	int page_no = 1;
	final void callApi(){
		if (waitDlg != null) {
			waitDlg.show();
		}
		MyHttpConnection con1 = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("doctorIdx",doctorIdx);
		params.put("page",String.valueOf(page_no));
		// Eight items per page.
		params.put("perPage","8");
		// The reply arrives in mHandler, where a what code of 1702 is handled as a list result and
		// any other code as a failure.
		con1.get(mContext,17,params,mHandler);
	}
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// 如果当前执行的是进度圈相关
			if (waitDlg != null) {
				waitDlg.dismiss();
			}
			// Ends the refresh animation whatever the outcome.
			postRefreshComplete(lvList);
			String result = "";
			if (msg.obj != null) {
				result = msg.obj.toString();
			}
			if (TextUtils.isEmpty(result)) {
				if (page_no > 1) page_no--;
				checkHttpState(msg.what);
				return;
			}
			switch (msg.what) {
			case 1702:
				// Page 1 replaces the list, and later pages are appended to it.
				if (page_no == 1) {
					arrayItemEval.clear();
				}
				try {
					JSONObject jobj = new JSONObject(result);
					JSONArray jArr = jobj.getJSONArray("list");
					for(int i=0;i<jArr.length();i++){
						ItemDoctorEvaluateInfo item = new ItemDoctorEvaluateInfo(jArr.getJSONObject(i));
						arrayItemEval.add(item);
					}
					adapter.notifyDataSetChanged();	
				} catch (Exception e) {
				}
				break;
			default:
				if (page_no > 1) page_no--;
				checkHttpState(msg.what);
				break;
			}
		}
	};
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
}
