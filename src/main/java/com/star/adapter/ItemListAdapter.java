/*
 * Adapter for doctor list rows. It binds an ItemDoctorList to a photo, name, department, place,
 * hospital, price, specialty, score and online status, plus optional consultation and conclusion
 * sections. Most parts are set in both branches (text and colour, visible or gone) because rows
 * are recycled through DoctorHolder and would otherwise keep the previous doctor's state. The
 * photo loads through Universal Image Loader with the options given to the constructor.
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

import com.calvatec.xkanjkan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.item.ItemDoctorList;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends BaseAdapter {

	private List<ItemDoctorList> itemDates = new ArrayList<ItemDoctorList>();
	private Context mContext = null;
	/**
	 * Display options for the doctor photo. The field is public, so a caller can swap them before
	 * the next bind.
	 */
	public DisplayImageOptions optin = null;

	public ItemListAdapter(Context context, List<ItemDoctorList> data,
			DisplayImageOptions optins) {
		this.mContext = context;
		itemDates = data;
		optin = optins;
	}

	@Override
	public int getCount() {
		return itemDates.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views of one row, looked up once when the row is inflated and reused on every later
	 * bind.
	 */
	public class DoctorHolder {
		ImageView ivPhoto 			= null;
		ImageView ivOnliStates		= null;
		TextView tvDoctorName		= null;
		TextView tvDoctorDepartment	= null;
		TextView tvDoctorPlace		= null;
		TextView tvServiceCount		= null;
		TextView tvDoctorHospital	= null;
		TextView tvGoodAtString		= null;
		TextView tvDoctorPrice 		= null;
		TextView tvOnlineStatus		= null;
		TextView tvScore			= null;
		LinearLayout concLayout		= null;
		LinearLayout talkLayout		= null;
		TextView descIntro			= null;
		TextView resulIntro			= null;
		View bottomLin				= null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		DoctorHolder viewHolder = null;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.itme_doctor_normal, null);
			viewHolder = new DoctorHolder();
			
			viewHolder.ivPhoto 			= (ImageView)v.findViewById(R.id.ivPhoto);
			viewHolder.tvDoctorName		= (TextView)v.findViewById(R.id.tvDoctorName);
			viewHolder.tvDoctorDepartment= (TextView)v.findViewById(R.id.tvDoctorDepartmentInSkin);
			viewHolder.tvDoctorPlace	= (TextView)v.findViewById(R.id.tvDoctorPlace);
			viewHolder.tvDoctorHospital	= (TextView)v.findViewById(R.id.tvDoctorHospital);
			viewHolder.tvGoodAtString	= (TextView)v.findViewById(R.id.tvGoodAtString);
			viewHolder.tvDoctorPrice 	= (TextView)v.findViewById(R.id.tvDoctorPrice);
			viewHolder.tvOnlineStatus	= (TextView)v.findViewById(R.id.tvOnlineStatus);
			viewHolder.tvScore			= (TextView)v.findViewById(R.id.tvScore);
			viewHolder.talkLayout		= (LinearLayout)v.findViewById(R.id.talkLayout);
			viewHolder.concLayout		= (LinearLayout)v.findViewById(R.id.resultLayout);
			viewHolder.ivOnliStates		= (ImageView)v.findViewById(R.id.item_doctor_stats);
			viewHolder.descIntro		= (TextView)v.findViewById(R.id.descIntro);
			viewHolder.resulIntro		= (TextView)v.findViewById(R.id.resulIntro);
			viewHolder.bottomLin		= v.findViewById(R.id.bottomLin);

			v.setTag(viewHolder);
		} else {
			viewHolder = (DoctorHolder) v.getTag();
		}

		ItemDoctorList item = itemDates.get(position);
		if (item != null) {
			String imgUrl = item.getDoctorProfile();
			ImageLoader.getInstance().displayImage(imgUrl,	viewHolder.ivPhoto, optin);
			viewHolder.tvDoctorName.setText(item.getDoctorName());
			viewHolder.tvDoctorDepartment.setText(item.getDoctorDepartment());
			viewHolder.tvDoctorPlace.setText(item.getDoctorPlaceString());
			String hostSting = item.getTitle();
			// Only the text before the first ';' is shown as the hospital, so "A;B" shows "A". A
			// title without ';' is shown whole.
			String[] strDesc = hostSting.split(";"); //拆分科室和医院名称
			viewHolder.tvDoctorHospital.setText(strDesc[0]);
			// Appends the yuan sign, so a price of 200 shows as 200元.
			viewHolder.tvDoctorPrice.setText(item.getDoctorPrice() + "元");
			// Falls back to the doctor's specialty list when goodAt is only the label, is empty,
			// or is under 4 characters. The list's ';' separators become commas, so a;b shows as
			// "擅长: a,b".
			if("擅长: ".equals(item.getGoodAt()) || "".equals(item.getGoodAt()) || item.getGoodAt().length() < 4){
				viewHolder.tvGoodAtString.setText("擅长: " + item.getDoctorGoodAt().replace(";", ","));
			}else{
				viewHolder.tvGoodAtString.setText(item.getGoodAt());
			}
			
			// An empty score shows a default of 5分 in grey instead of the score colour.
			if(!"".equals(item.getScore())){
				viewHolder.tvScore.setText(item.getScore());
				viewHolder.tvScore.setTextColor(mContext.getResources().getColor(R.color.doctor_score));
			}
			else{
				viewHolder.tvScore.setText("5分");
				viewHolder.tvScore.setTextColor(mContext.getResources().getColor(R.color.gray9));
			}
			viewHolder.tvOnlineStatus.setText(item.getOnlineStatuString());
			
			// Statuses 0 and 1 set both the text colour and the icon, while status 2 only
			// recolours the text. Any other value leaves the recycled row's colour and icon as
			// they were.
			if (item.getOnlineStatus() == 0)
			{
				viewHolder.tvOnlineStatus.setTextColor(mContext.getResources().getColor(R.color.gray9));
				viewHolder.ivOnliStates.setBackgroundResource(R.drawable.onlistats_no);
			}
			if (item.getOnlineStatus() == 1)
			{
				viewHolder.tvOnlineStatus.setTextColor(mContext.getResources().getColor(R.color.app_color_last));
				viewHolder.ivOnliStates.setBackgroundResource(R.drawable.onlistats_yes);
			}
			if (item.getOnlineStatus() == 2)
				viewHolder.tvOnlineStatus.setTextColor(mContext.getResources().getColor(R.color.red));

			// The consultation and conclusion sections hide independently of each other when their
			// text is empty.
			if(!"".equals(item.getDesc())){
				viewHolder.talkLayout.setVisibility(View.VISIBLE);
				viewHolder.descIntro.setText(item.getDesc());
			}else{
				viewHolder.talkLayout.setVisibility(View.GONE);
			}
			if(!"".equals(item.getConclusion())){
				viewHolder.concLayout.setVisibility(View.VISIBLE);
				viewHolder.resulIntro.setText(item.getConclusion());
			}else{
				viewHolder.concLayout.setVisibility(View.GONE);
			}
			// The divider follows the description alone, so a row with only a conclusion shows no
			// bottom line.
			if("".equals(item.getDesc())){
				viewHolder.bottomLin.setVisibility(View.GONE);
			}else{
				viewHolder.bottomLin.setVisibility(View.VISIBLE);
			}
		}

		return v;
	}

}
