/*
 * Shows the signed-in user's electronic medical records as a list and opens a detail screen for
 * the tapped record. Each resume sends request type 28 with the session id, page and a page size
 * of 8, then hides the list. mHandler receives the reply, copies the records out of the shared
 * myglobal.arrayMyElectronicMR list into arrayMProduct, and refreshes ItemAdapter, which renders
 * that same list. A header row above the records opens ActivityAddErroc, and any other row opens
 * ActivityIllIntro with that record's treatIdx.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemMyElectronicMR;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;
import java.util.Date;

public class ActivityMyElectronicMRs extends MyBaseActivity{
	private ListView lvActual;
	private View inflate;
	//页码
	int page = 1;

	private ItemAdapter adapter = null;
	private ArrayList<ItemMyElectronicMR> arrayMProduct = new ArrayList<ItemMyElectronicMR>();
	RelativeLayout errorLayout = null;
	MyBroadcastReceiver eltric_end_Receiver;//广播接收器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_electronicmr);
		initEvnt();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The screen closes only when both the user name and the session id are empty. If either
		// is set, the records are fetched again on every resume, including after returning from a
		// detail screen.
		if(TextUtils.isEmpty(myglobal.user.getUserName()) && TextUtils.isEmpty(myglobal.user.getSessionId())){
			finish();
		}else{
			refreshData();
		}
	}

	//初始化标题栏
	private void initEvnt() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("电子病历");
		findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void initView(){
		lvActual = (ListView) findViewById(R.id.lvList);
		// The header takes list position 0, so every record row sits one position after its index
		// in arrayMProduct.
		inflate = getLayoutInflater().inflate(R.layout.eltric_header, null);
		lvActual.addHeaderView(inflate);
		inflate.findViewById(R.id.eltricTouch).setOnClickListener(this);
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位置0是列表头
				if (position != 0){
					Intent intent = new Intent(ActivityMyElectronicMRs.this,ActivityIllIntro.class);
					// This converts the list position back to a data index past the header; for
					// example, tapping position 3 reads arrayMProduct.get(2).
					intent.putExtra("treatIdx",arrayMProduct.get(position-1).getTreatIdx());
					startActivity(intent);
				}
			}
		});

		// The adapter keeps a reference to arrayMProduct itself rather than a copy, so the
		// handler's clear and addAll on that list, followed by notifyDataSetChanged, are what
		// change the visible rows.
		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvActual.setAdapter(adapter);
	}

	//刷新数据
	private void refreshData() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(MyGlobal.SESSIONID,myglobal.user.getSessionId());
		params.put("page", String.valueOf(page) );
		params.put("perPage", "8");

		// The request is asynchronous. Its reply arrives later as a Message in mHandler tagged
		// with type 28, which is the only type the handler acts on.
		con.get(mContext, 28, params, mHandler);
		
		if (waitDlg != null) {
			waitDlg.show();
		}
		// The list stays hidden until mHandler handles a reply.
		lvActual.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
 		case R.id.eltricTouch:
			Intent intent = new Intent(this,ActivityAddErroc.class);
			startActivity(intent);
 			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			
			// The wait dialog is dismissed 200 ms after the reply rather than at once.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (waitDlg != null) {
						waitDlg.dismiss();
					}
				}
			}, 200);
			
			// The list becomes visible again for every reply, whether it succeeded or failed.
			lvActual.setVisibility(View.VISIBLE);
			
			switch (type) {
			case 28:
				// Only state 1000 is treated as success. Any other state closes the screen and
				// shows a toast.
				if (state == 1000) {
					if ("queryTreatByUser".equals(content)) {
						arrayMProduct.clear();
						// The records come from the shared global list, not from the message.
						// Clearing that list after the copy leaves it empty for the next reply.
						arrayMProduct.addAll(myglobal.arrayMyElectronicMR);
						myglobal.arrayMyElectronicMR.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					finish();
					Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
				}
				break;
			}
		};
	};

	/**
	 * Caches the row's child views, which are looked up once when a row is inflated and then
	 * stored in the row's tag.
	 */
	public class PersonViewHolder {
		ImageView ivPhoto = null;
		TextView tvName = null;
		TextView tvDate = null;
		TextView tvDoctorType = null;
		TextView tvDoctorSite = null;
		TextView result = null;
	}

	public class ItemAdapter extends BaseAdapter {
		private ArrayList<ItemMyElectronicMR> items;

		public ItemAdapter(Context context, ArrayList<ItemMyElectronicMR> objects) {
			this.items = objects;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			PersonViewHolder viewHolder = null;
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
				// Picks one of three images in rotation by row index; for example, position 4
				// gives 4 % 3 = 1 and so uses eltric_item2.
				if (position == 0 || position % 3 == 0){
					viewHolder.ivPhoto.setImageResource(R.drawable.eltric_item1);
				}
				if (position == 1 || position % 3 == 1){
					viewHolder.ivPhoto.setImageResource(R.drawable.eltric_item2);
				}
				if (position == 2 || position % 3 == 2){
					viewHolder.ivPhoto.setImageResource(R.drawable.eltric_item3);
				}
				// The treat time goes into the Date constructor, which takes milliseconds since
				// the epoch. It is formatted with the inherited ft, and every '-' in the result is
				// replaced by '/'.
				Date date = new Date(item.getTreatTime());
				String fillerTime = ft.format(date);
				viewHolder.tvDate.setText(fillerTime.replace("-", "/"));

				viewHolder.tvName.setText(item.getDoctorName());
				viewHolder.tvDoctorType.setText(item.getDepartmentName());
				viewHolder.tvDoctorSite.setText(item.getHospitalName());
				viewHolder.result.setText(item.getResultDesc());
			}
			return v;
		}

	}
	public class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

}
