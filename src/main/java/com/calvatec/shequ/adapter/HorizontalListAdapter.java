/*
 * Supplies photo cells for a horizontal list backed by comment items. For the kind "zan_members",
 * each cell inflates a member layout, keeps its image view in a Holder stored as the view's tag,
 * and builds a photo URL from the item's parent index. The hosting activity's image loader then
 * displays that URL. The context must be a UIBaseActivity whose application object is MyGlobal.
 */
package com.calvatec.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatec.shequ.items.PinglunItem;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.selrivo.MyGlobal;

import java.util.ArrayList;

public class HorizontalListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<?> arrListItem = null;
	MyGlobal myglobal = null;
	private String kind;

	public HorizontalListAdapter(Context context, String kind, ArrayList<?> arrItem)
	{
		mContext = context;
		arrListItem = arrItem;
		this.kind = kind;
		// The application object must be a MyGlobal, or this cast throws ClassCastException.
		myglobal = (MyGlobal) context.getApplicationContext();
	}

	public int getCount()
	{
		return arrListItem.size();
	}

	public Object getItem(int position)
	{
		// Returns the position index itself rather than the list element.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		String prefix = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX;
		String url = null;

		if (convertView == null)
		{

			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			holder = new Holder();

			if (kind.equals("zan_members"))
			{
				convertView = vi.inflate(R.layout.hr_item_talk_member, parent, false);
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			}

			convertView.setTag(holder);
		}

		else
		{
			// A recycled view already carries its Holder, so no lookup by id is repeated.
			holder = (Holder) convertView.getTag();
		}

		if (kind.equals("zan_members"))
		{
			PinglunItem item = (PinglunItem) arrListItem.get(position);

			try
			{
				// A non-numeric parent index throws NumberFormatException, which the catch below
				// absorbs, so the image is not set.
				int ID = Integer.valueOf(item.getParentIdx());
				// Integer division buckets ids, e.g. ID 2345 gives GroupID 2 and path
				// "group2/user2345/photo.png@80h".
				int GroupID = (int) (ID / 1000);

				// photos are stored per group of 1000 ids, separately for doctors and users
				if (item.getUserFlag().equals("1"))
				{
					url = prefix + "group" + String.valueOf(GroupID) + "/doctor" + ID + "/photo.png" + "@80h";

					// Appends the doctor time string held in the shared MyGlobal, just as user
					// URLs take timeUserString.
					url = url + myglobal.timeDoctorString;
				}
				else
				{
					url = prefix + "group" + String.valueOf(GroupID) + "/user" + ID + "/photo.png" + "@80h";
					url = url + myglobal.timeUserString;
				}

				((UIBaseActivity) mContext).imageLoader.displayImage(url, holder.ivPhoto, ((UIBaseActivity) mContext).optionsPortrait);
			}
			catch (Exception ex)
			{}
		}

		return convertView;
	}

	private static class Holder
	{
		public ImageView ivPhoto;

		public ImageView ivTip;

		public TextView tvPrice;

	}
}
