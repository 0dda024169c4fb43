/*
 * List adapter for banner-style items. Each row shows the item's title and its image, loaded by
 * Universal Image Loader with display options the caller supplies. Rows are recycled through
 * DoctorHolder, whose child views are looked up once per inflated row.
 */
package com.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.item.ItemBannerInfo;

import java.util.ArrayList;

public class HotListViewAdapter extends BaseAdapter {

	Context context = null;
	public static boolean isMove = true;

	private ArrayList<ItemBannerInfo> items = null;
	/**
	 * Passed in by the caller, so placeholders and caching follow whatever configuration the
	 * caller built, such as a base activity's optionsPortrait.
	 */
	DisplayImageOptions optionsPortrait = null; //Portrait显示图片设置

	public HotListViewAdapter(Context contexts, ArrayList<ItemBannerInfo> arrayMProducts,
			DisplayImageOptions optionsPortrait) {
		this.context = contexts;
		items = arrayMProducts;
		this.optionsPortrait = optionsPortrait;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class DoctorHolder {
		ImageView ivPhoto 			= null;
		TextView tv					= null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DoctorHolder viewHolder = null;
		if (view == null) {
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_main_hotp, null);
			viewHolder = new DoctorHolder();
			
			viewHolder.ivPhoto 			= (ImageView)view.findViewById(R.id.item_main_img);
			viewHolder.tv = (TextView)view.findViewById(R.id.item_main_tv);

			view.setTag(viewHolder);
		} else {
			viewHolder = (DoctorHolder) view.getTag();
		}

		// A null entry skips binding, so the recycled row keeps showing whatever it last
		// displayed.
		if (items.get(position) != null) {
			ItemBannerInfo item = items.get(position);
			if (item != null) {
				viewHolder.tv.setText(item.getTitle());
				ImageLoader.getInstance().displayImage(item.getImage(),viewHolder.ivPhoto, optionsPortrait);
			}
		}
		return view;
	}

}
