/*
 * Lists the medical record entries for the resultCode passed in the intent and opens the detail
 * screen for the tapped row. initView binds the adapter to arrayMProduct and posts request 29 with
 * the session and resultCode. The handler moves records from myglobal.arrayItemIllIntro into that
 * list, clears the global list and notifies the adapter. The wait dialog is shown after the
 * request is sent and dismissed 200 ms after any reply. Each row shows one of three images cycling
 * by position, along with the date, doctor, department, hospital and result text.
 */
package com.calvatec.xkanjkan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemMyElectronicMR;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;
import java.util.Date;

/** 病历本列表 */
public class ActivityIllIntroItem extends MyBaseActivity {
	private ListView lvActual;
	/**
	 * The adapter holds this same list, so appending to it and calling notifyDataSetChanged
	 * updates the rows; click positions also index into it.
	 */
	private ArrayList<ItemMyElectronicMR> arrayMProduct = new ArrayList<ItemMyElectronicMR>();
	MyGlobal _myglobal = null;
	private ItemAdapter adapter = null;
	
	/**
	 * Filled from the "resultCode" extra and sent with the list request.
	 */
	private String resultCode = "";
	
	// 处理结果
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			final int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");
			// The dialog is dismissed for every reply, failures included.
			new Handler().postDelayed(new Runnable(){   
				public void run() {    
					if (waitDlg != null) {    	
						waitDlg.dismiss();
					}
				}    
			}, 200);
			
			switch (type) {
			case 29:
				//病历列表
				if (state == 1000) {
					// Records are copied in and then cleared from the global list, so a later
					// reply does not append the same records again.
					arrayMProduct.addAll(myglobal.arrayItemIllIntro);
					myglobal.arrayItemIllIntro.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					//网络错误
					Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
				}
				break;
				
				
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illintro_item);
		resultCode = (String) getIntent().getExtras().get("resultCode");
		initView();
		initEvnt();
		// Shown after initView has already sent the request; the handler dismisses it.
		if (waitDlg != null) {
			waitDlg.show();
		}
	}

	private void initEvnt() {
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void initView() {
		((TextView) findViewById(R.id.tvTitle)).setText("病历详情列表");
		lvActual = (ListView) findViewById(R.id.lvList);
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(ActivityIllIntroItem.this, ActivityIllIntro.class);
				// Position indexes arrayMProduct directly; the tapped record's treatIdx goes to
				// the detail screen.
				intent.putExtra("treatIdx", arrayMProduct.get(position).getTreatIdx());
				startActivity(intent);
			}
		});
		adapter = new ItemAdapter(mContext,arrayMProduct);
		lvActual.setAdapter(adapter);
		
		refreshData();
	}
	
	private void refreshData() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		params.put("resultCode", resultCode);
		// Request code 29 asks for the record list; its reply is handled in mHandler.
		con.post(mContext, 29, params, mHandler);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}

	public class ItemAdapter extends BaseAdapter {
		private ArrayList<ItemMyElectronicMR> items; // 数据源
		
		public ItemAdapter(Context context, ArrayList<ItemMyElectronicMR> objects) {
			 items = objects;
		}
	
		@Override
		public int getCount() {
			return items.size();
		}
	
		@Override
		public ItemMyElectronicMR getItem(int position) {
			return items.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			PersonViewHolder viewHolder;
			// Each row view is inflated once, and its child views are found once and kept in the
			// tag for reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_current_eltric, null);
				viewHolder = new PersonViewHolder();
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.timeImg);
				viewHolder.tvName = (TextView) v.findViewById(R.id.doctorName);
				viewHolder.tvDate = (TextView) v.findViewById(R.id.timeMoun);
				viewHolder.tvDoctorType = (TextView) v.findViewById(R.id.doctorType);
				viewHolder.tvDoctorSite = (TextView) v.findViewById(R.id.doctorSite);
				viewHolder.result = (TextView) v.findViewById(R.id.result);
				v.setTag(viewHolder);
			} else {
				viewHolder = (PersonViewHolder) v.getTag();
			}
			
			ItemMyElectronicMR item = items.get(position);
			if (item != null) {
				// 设置信息
				if (position==0||position % 3 == 0) viewHolder.ivPhoto.setImageResource(R.drawable.eltric_item1);
				if (position==1||position % 3 == 1) viewHolder.ivPhoto.setImageResource(R.drawable.eltric_item2);
				if (position==2||position % 3 == 2) viewHolder.ivPhoto.setImageResource(R.drawable.eltric_item3);
				// treatTime is read as epoch milliseconds and formatted with the inherited ft.
				Date date = new Date(item.getTreatTime());
				String str = ft.format(date);
				
				viewHolder.tvDate.setText(str);
				viewHolder.tvName.setText(item.getDoctorName());
				viewHolder.tvDoctorType.setText(item.getDepartmentName());
				viewHolder.tvDoctorSite.setText(item.getHospitalName());
				viewHolder.result.setText(item.getResultDesc());
			}
			return v;
		}
	 }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases ft, the formatter that getView uses for row dates.
		ft = null;
	}
	
	/**
	 * Holds one row's child views so getView does not search for them again.
	 */
	public class PersonViewHolder {
		ImageView ivPhoto = null;
		TextView tvName = null;
		TextView tvDate = null;
		TextView tvDoctorType = null;
		TextView tvDoctorSite = null;
		TextView result = null;
	}
}
