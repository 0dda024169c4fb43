/*
 * Shows a result title and description from the intent extras, then fetches recommended doctors
 * and lays them out as one horizontal row of grid cells. onCreate reads the extras, initView binds
 * the text and builds the adapter, and callAp sends the request whose reply reaches myhandler. The
 * adapter shares the arrayDoctorRecommend list that the handler fills, so the handler only
 * appends, resizes the grid and notifies. The data arrives through myglobal.arrayDoctorRecommend,
 * which the handler empties after copying.
 */
package com.calvatec.xkanjkan;

import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemDoctorList;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class ActivitySymptom extends MyBaseActivity {
	private GridView gridView;
	private String resultDesc = "", skinResult = "";
	private ItemAdapter adapterGrdView;
	private ArrayList<ItemDoctorList> arrayDoctorRecommend = new ArrayList<ItemDoctorList>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_symptom);
		// getExtras() must not be null here; a key missing from the bundle leaves the field null
		// instead of its empty default.
		resultDesc = getIntent().getExtras().getString("resultDesc");
		skinResult = getIntent().getExtras().getString("skinResult");
		initView();
		callAp();
	}

	private void callAp() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("departmentinSkin", "sz");
		params.put("page", String.valueOf(1));
		params.put("perPage", String.valueOf(5));
		// Request type 47 asks for page 1 with 5 entries; myhandler matches the same 47 to
		// recognise the reply, so both must change together.
		con.get(this, 47, params, myhandler);
		if (waitDlgWait != null)
			waitDlgWait.show();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(skinResult);
		findViewById(R.id.btnBack).setOnClickListener(this);
		setTextKs(R.id.desc, resultDesc);
		setTextKs(R.id.dempTitle, skinResult);

		// The adapter holds a reference to arrayDoctorRecommend, not a copy, and is only attached
		// to the grid in setGridView after data arrives.
		adapterGrdView = new ItemAdapter(arrayDoctorRecommend);
		gridView = (GridView) findViewById(R.id.gridView);
	}

	private void setGridView() {
		final int gridViewSizeWidth = 100;
		final int gridViewSpace = 30;
		int size = arrayDoctorRecommend.size();

		int length = gridViewSizeWidth;// 单个gridView的size

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;// 屏幕密度
		// Every doctor gets its own column in one row: with 3 doctors at density 2.0, each column
		// is 100 × 2 = 200 px and the grid is 3 × 200 + 2 × 30 = 660 px wide.
		int gridviewWidth = (int) (length * density) * size + (size - 1) * gridViewSpace;
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		gridView.setColumnWidth(itemWidth); // 设置列表项宽
		gridView.setHorizontalSpacing(10); // 设置列表项水平间距
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size); // 设置列数量=列表集合数
		gridView.setAdapter(adapterGrdView);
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

	/**
	 * Turns rank codes 1 to 5 into title labels for a doctor's intro line; any other code gives an
	 * empty string.
	 */
	private String getPlace(long flag) {
		int type = (int) flag;
		String place = "";
		switch (type) {
		case 1: // 组委
			place = "组委";
			break;
		case 2: // 副组委
			place = "副组委";
			break;
		case 3: // 主任医师
			place = "主任医师";
			break;
		case 4: // 副主任医师
			place = "副主任医师";
			break;
		case 5: // 普通医生
			place = "普通医生";
			break;
		}
		return place;
	}

	public class DoctorHolder {
		ImageView phtot = null;
		TextView name = null, intro = null;
	}

	public class ItemAdapter extends BaseAdapter {
		public ArrayList<ItemDoctorList> data = new ArrayList<ItemDoctorList>();

		public ItemAdapter(ArrayList<ItemDoctorList> objects) {
			data = objects;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates and tags a cell only when none is offered for reuse, and otherwise reads the
		 * holder from the tag; the cast of mContext below needs it to be this activity.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			DoctorHolder viewHolder = null;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_dempt_grid, null);

				viewHolder = new DoctorHolder();
				viewHolder.phtot = (ImageView) v.findViewById(R.id.photo);
				viewHolder.name = (TextView) v.findViewById(R.id.doctorName);
				viewHolder.intro = (TextView) v.findViewById(R.id.doctorSkin);
				v.setTag(viewHolder);
			} else {
				viewHolder = (DoctorHolder) v.getTag();
			}
			ItemDoctorList item = data.get(position);
			if (((data.size() - 1) > position) || ((data.size() - 1) == position)) {
				if (item != null) {
					imageLoader.displayImage(item.getDoctorProfile(), viewHolder.phtot, ((ActivitySymptom) mContext).optionsPortrait);
					viewHolder.name.setText(item.getDoctorName());
					viewHolder.intro.setText(getPlace(item.getDoctorPlace()));
				}
			}
			return v;
		}
	}

	private Handler myhandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (waitDlgWait != null)
						waitDlgWait.dismiss();
				}
			}, 200);
			// The content is shown on every reply, failures included, so the title and description
			// appear even when no doctors load.
			findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
			switch (type) {
			case 47:
				// State 1000 with myglobal.status_Flag set counts as success; without the flag
				// nothing changes, and any other state only shows an error toast.
				if (state == 1000) {
					if (myglobal.status_Flag) {
						// Appends, then sizes the grid from the new count before notifying;
						// clearing the global list afterwards keeps a later reply from copying the
						// same doctors twice.
						arrayDoctorRecommend.addAll(myglobal.arrayDoctorRecommend);
						setGridView();
						adapterGrdView.notifyDataSetChanged();
						myglobal.arrayDoctorRecommend.clear();
					}
				} else {
					Toa("请求错误", Toast.LENGTH_LONG);
				}
				break;
			}
		};
	};

}
