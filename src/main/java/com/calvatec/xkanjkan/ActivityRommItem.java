/*
 * Shows one department, using the "item" and "tag" extras from the launching intent, and loads its
 * content through three chained requests. Request 44 loads symptom entries, which notifyDepartment
 * turns into clickable text rows. Request 45 loads the doctor team into a single-row grid sized by
 * setGridView. Request 46 loads the doctor list, then dismisses the wait dialog and reveals the
 * content. Each reply in myhandler starts the next request whatever its state, and data is taken
 * from the shared myglobal lists only when the state is 1000 and myglobal.status_Flag is set. Each
 * shared list is cleared after it is copied.
 */
package com.calvatec.xkanjkan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.adapter.ItemListAdapter;
import com.star.item.ItemDepartment;
import com.star.item.ItemDoctorList;
import com.selrivo.MyHttpConnection;
import com.selrivo.SeeTextView;

import java.util.ArrayList;

public class ActivityRommItem extends MyBaseActivity implements View.OnClickListener{
	private String item = "";
	//用来声明网络请求中连接参数
	private String tag = "";
	private int page = 1;
	private ArrayList<ItemDepartment> arrayItemDe = new ArrayList<ItemDepartment>();
	private ArrayList<ItemDoctorList> arrayDemptDoctor = new ArrayList<ItemDoctorList>();
	private ArrayList<ItemDoctorList> arrayDemptDoctorTeam = new ArrayList<ItemDoctorList>();
	private ItemListAdapter adapter = null;
	//生成Grid
	private GridView gridView;
	private ItemAdapter adapterGrdView;
	private LinearLayout textViewLayout;
	private ListView listView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reom_item);

		// Both extras are required: if the intent carries no extras, getExtras() returns null and
		// this line throws.
		item = getIntent().getExtras().getString("item");
		tag = getIntent().getExtras().getString("tag");
		initView();
		callApi();
	}
	private void initView(){
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(item);
		findViewById(R.id.btnBack).setOnClickListener(this);
		textViewLayout = (LinearLayout) findViewById(R.id.textViewLayout);
		// The grid adapter wraps arrayDemptDoctorTeam itself. It is attached to the grid only in
		// setGridView, once team data has arrived.
		adapterGrdView = new ItemAdapter(arrayDemptDoctorTeam);

		gridView = (GridView) findViewById(R.id.gridView);
		listView = (ListView) findViewById(R.id.listView);
		// The list adapter shares arrayDemptDoctor, so the handler's changes to that list followed
		// by notifyDataSetChanged update the rows.
		adapter = new ItemListAdapter(mContext, arrayDemptDoctor, optionsRound1);
		listView.setAdapter(adapter);
	}
	//设置GradView属性
	private void setGridView(){
		//获得item数量
		int size = arrayDemptDoctorTeam.size();
		//设置每列的宽度
		int length = 150;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int time = 30;
		int itemWidth = (int) (length * density);
		// Column width scales with density, but the 30 px gap does not. For example, 3 members at
		// density 2.0 give an itemWidth of 300, a grid width of 3*300 + 2*30 = 960, and 1010 after
		// the extra 50 added below. With no members the result is -30, so the width becomes 20.
		int gridviewWidth = itemWidth * size + (size - 1) * time;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth + 50,
				LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(time);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// Setting one column per member lays the whole team out in a single row.
		gridView.setNumColumns(size);
		gridView.setAdapter(adapterGrdView);
	}

	public class DoctorHolder{
		ImageView phtot = null;
		TextView name = null;
		TextView team = null;
		TextView intro = null;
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

	public class ItemAdapter extends BaseAdapter {
		public ArrayList<ItemDoctorList> data = new ArrayList<>();
		public ItemAdapter( ArrayList<ItemDoctorList> items ){
			data = items;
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
			View v = convertView;
			DoctorHolder viewHolder = null;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_doctor_team_gridview, null);

				viewHolder = new DoctorHolder();
				viewHolder.phtot = (ImageView) v.findViewById(R.id.photot_doctore_team);
				viewHolder.name = (TextView) v.findViewById(R.id.doctor_team);
				viewHolder.team = (TextView) v.findViewById(R.id.docotor_team_name);
				viewHolder.intro = (TextView) v.findViewById(R.id.doctor_team_intro);

				v.setTag(viewHolder);
			} else {
				viewHolder = (DoctorHolder) v.getTag();
			}
			ItemDoctorList item = data.get(position);
			if (data.size() - 1 > position || data.size() - 1 == position) {
				if (item != null) {
					// 设置图片
					imageLoader.displayImage(item.getDoctorProfile(), viewHolder.phtot, ((ActivityRommItem) mContext).optionsPortrait);
					viewHolder.name.setText(item.getDoctorName());
					viewHolder.team.setText(item.getDoctorHospital() );
					viewHolder.intro.setText(item.getGoodAt());
				}
			}

			return v;
		}
	}
	private void callApi(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("department",tag);
		// Request 44 starts the chain. The wait dialog shown here is dismissed only when reply 46
		// arrives.
		con.get( this, 44, params, myhandler);
		if (waitDlgWait != null) {
			waitDlgWait.show();
		}
	}
	//获取团队专家
	private void getDepartmentLeader(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("departmentinSkin",tag);
		con.get(ActivityRommItem.this,45,params,myhandler);
	}
	//获取医生专家
	private void getDepartmentDoctors(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("departmentinSkin",tag);
		params.put("page",String.valueOf(page));
		params.put("perPage",String.valueOf(5));
		con.get(this,46,params,myhandler);
	}
	private Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");

			switch ( type ){
				case 44:
					if ( state == 1000 )
					{
						if( myglobal.status_Flag )
						{
							// Departments are appended without clearing arrayItemDe first, and
							// notifyDepartment adds one text row for every entry in it.
							arrayItemDe.addAll(myglobal.arrayItemDepartment);
							myglobal.arrayItemDepartment.clear();
							notifyDepartment();
						}
					}
					else
					{
						Toa( "网络出错了需要被抢救", Toast.LENGTH_LONG );
					}
					// The team request is sent whether or not the department request succeeded.
					getDepartmentLeader();
					break;
				case 45:
					if (state == 1000)
					{
						if( myglobal.status_Flag )
						{
							arrayDemptDoctorTeam.addAll(myglobal.arrayDemptDoctorTeam);
							// setGridView must run before the notify call, because it sizes the
							// grid from the new member count and attaches the adapter.
							setGridView();
							adapterGrdView.notifyDataSetChanged();
							myglobal.arrayDemptDoctorTeam.clear();
						}
					}
					else
					{
						Toa( "网络出错了需要被抢救", Toast.LENGTH_LONG );
					}
					// The doctor request follows whatever the state of reply 45.
					getDepartmentDoctors();
					break;
				case 46:
					// Reply 46 is the last in the chain, so the dialog is dismissed here, 200 ms
					// after the reply.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (waitDlgWait != null) {
								waitDlgWait.dismiss();
							}
						}
					}, 200);
					// The content is revealed for any state, so a failed load still shows the
					// screen.
					findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
					if (state == 1000)
					{
						if( myglobal.status_Flag )
						{
							// The doctor list is replaced rather than appended, unlike the
							// department and team lists.
							arrayDemptDoctor.clear();
							arrayDemptDoctor.addAll(myglobal.arrayDemptDoctor);
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							myglobal.arrayDemptDoctor.clear();
						}
					}
					else
					{
						Toa( "网络出错了需要被抢救", Toast.LENGTH_LONG );
					}
					break;
					default:
					break;

			}

		}
	};
	private void notifyDepartment(){
		for(int i=0; i<arrayItemDe.size(); i++){
			//新建SeeTextView控件
			SeeTextView textView = new SeeTextView(this);
			//将症状名称赋值给文本框
			textView.setText(arrayItemDe.get(i).getSkinResult());
			// The row's index is stored as a string tag and decoded back into an int on click to
			// find its entry; for example, the tag "2" selects arrayItemDe.get(2).
			textView.setTag(String.valueOf(i));
			//设置小圆点图片
			Drawable drawable = getResources().getDrawable(R.drawable.remmou_dot);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
			//新建点击事件
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = Integer.decode((String) v.getTag());
					Intent intent = new Intent(ActivityRommItem.this,ActivitySymptom.class);
					intent.putExtra("resultDesc",arrayItemDe.get(tag).getResultDesc());
					intent.putExtra("skinResult",arrayItemDe.get(tag).getSkinResult());
					startActivity(intent);
				}
			});
			//向布局中添加textView控件
			textViewLayout.addView(textView,i);
		}
	}
}
