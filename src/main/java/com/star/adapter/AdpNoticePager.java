package com.star.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvatec.xkanjkan.ActivityGeneralDetail;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.item.ItemBannerInfo;

/**
 * Pages of the banner pager: one picture per banner, tagged "notice_img<position>". A tap goes to
 * the host when it listens to clicks; otherwise it opens the banner's article (ActivityGeneralDetail
 * with "data"). The list is the caller's own, so a notify after changing it shows the change.
 */
public class AdpNoticePager extends PagerAdapter {

	private Context mContext;
	private ArrayList<ItemBannerInfo> items = new ArrayList<ItemBannerInfo>();

	public AdpNoticePager(Context context, ArrayList<ItemBannerInfo> items) {
		this.mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView iv = new ImageView(mContext);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(layoutParams);
		iv.setTag("notice_img" + position);

		// a host that listens to clicks (ActivityMain) opens the banner by its kind from the tag
		if (mContext instanceof View.OnClickListener)
			iv.setOnClickListener((View.OnClickListener) mContext);
		else iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(mContext, ActivityGeneralDetail.class);
					intent.putExtra("data", items.get(position));
					mContext.startActivity(intent);
				} catch (IndexOutOfBoundsException e) {
					Toast.makeText(mContext, "数据出错 请尝试下拉刷新页面", Toast.LENGTH_LONG).show();
					Log.e("IndexOutOf", "Error");
				}
			}
		});

		if (items != null && items.size() > position) {
			ItemBannerInfo info = items.get(position);
			ImageLoader.getInstance().displayImage(info.getImage(), iv, ((UIBaseActivity) mContext).optionsBanner);
		}

		container.addView(iv, 0);
		return iv;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}
}
