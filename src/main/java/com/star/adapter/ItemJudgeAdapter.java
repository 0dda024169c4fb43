/*
 * Adapter for evaluation rows. It masks each reviewer's name, shows the content and prescription
 * text, and lights a row of star images from the service score. Inside ActivityServiceIntro it
 * exposes at most five rows, and anywhere else it shows the whole list.
 */
package com.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatec.xkanjkan.ActivityServiceIntro;
import com.calvatec.xkanjkan.R;
import com.star.item.ItemDoctorEvaluateInfo;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

public class ItemJudgeAdapter extends BaseAdapter {
	ArrayList<ItemDoctorEvaluateInfo> items = new ArrayList<ItemDoctorEvaluateInfo>();
	Context mContext;

	public ItemJudgeAdapter(ArrayList<ItemDoctorEvaluateInfo> data, Context mContext) {
		this.items = data;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// This is an exact class match, so a subclass of ActivityServiceIntro gets the full count.
		// For example, 8 items shown in ActivityServiceIntro itself yield 5 rows.
		if(mContext.getClass().equals(ActivityServiceIntro.class)){
			return items.size() > 5 ? 5 : items.size();
		}else{
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder = null;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.item_evaluate, null);
			viewHolder = new ViewHolder();
			viewHolder.contentTv	= (TextView)v.findViewById(R.id.tvContent);
			viewHolder.userNameTv	= (TextView)v.findViewById(R.id.userNameTv);
			viewHolder.preTv	= (TextView)v.findViewById(R.id.prescription);
			viewHolder.lytMarkArea = (LinearLayout)v.findViewById(R.id.lytMarkArea);
			viewHolder.lyt_Mark = (LinearLayout)v.findViewById(R.id.lyt_Mark);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		ItemDoctorEvaluateInfo item = items.get(position);
		if (item != null) {
			String strUserName = item.getUserName().trim();
			// Numeric names keep the first 4 and last 3 digits of an 11-digit run, so 12345678901
			// becomes 1234****901. Shorter numbers don't match the pattern and stay unchanged.
			// Other names keep only their first character followed by one star per remaining
			// character, so abcd becomes a***.
			if(MyUtil.isNumeric(strUserName)){
				strUserName = strUserName.replaceAll("(\\d{4})\\d{4}(\\d{3})", "$1****$2");
				viewHolder.userNameTv.setText(strUserName);
			}else{
				String str1 = strUserName.substring(0, 1);
				String str2 = "";
				for(int i = 0; i < strUserName.length() - 1; i ++){
					str2 +="*";
				}
				viewHolder.userNameTv.setText(str1 + str2);
			}
			
			viewHolder.contentTv.setText(item.getContent().trim());
			viewHolder.preTv.setText(item.getPrescription().trim());
			
			// The area is hidden and every star reset to empty first, because the row may be
			// recycled from an item that had a score.
			viewHolder.lytMarkArea.setVisibility(View.GONE);
			//重置星级图片
			for(int i = 0; i < viewHolder.lyt_Mark.getChildCount(); i++){
				((ImageView)viewHolder.lyt_Mark.getChildAt(i)).setImageResource(R.drawable.star_no);
			}
			if(!"".equals(item.getService())){
				viewHolder.lytMarkArea.setVisibility(View.VISIBLE);
				double mark = Double.parseDouble(item.getService());
				// Rounds half up for non-negative scores, so 3.5 gives 4 and 3.4 gives 3, then
				// clamps the result to 0..5. The loop lights that many of lyt_Mark's first
				// children, which must be at least five ImageViews.
				mark = (int)(mark + 0.5);
				if(mark < 0.0)
					mark = 0.0;
				if(mark > 5.0)
					mark = 5.0;
				if(mark > 0.0)
				{
					for(int i = 0; i < mark; i ++){
						((ImageView)viewHolder.lyt_Mark.getChildAt(i)).setImageResource(R.drawable.star_yes);
					}
				}
			}
		}
		return v;
	}

	class ViewHolder {
		TextView contentTv = null;
		TextView preTv = null;
		TextView userNameTv = null;
		LinearLayout lytMarkArea = null;
		LinearLayout lyt_Mark	= null;
	}
}
